package com.elvero.g1net.app_v2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvero.g1net.app_v2.logic.DeviceInfoManager;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.util.HashMap;

/**
 * Fragment that represent view from react native to android
 */

public class ReactBaseFragment extends Fragment {

    /**
     * Created in onCreateView and unmounted in onDestroyView; null until the first view is
     * created.
     */
    protected ReactRootView mReactRootView;

    /**
     * method is called to get module name (each route should have a unique name)
     *
     * @return react module name
     */
    protected String getModuleName() {
        // Default for fragments that don't override it; it fails if the fragment has no arguments.
        return getArguments().getString("module_name");
    }

    /**
     * Runs once when the view is created and again on every onNewIntent, so each call re-reads
     * theme values and page data. Requires AppData.get() to be non-null.
     */
    protected Bundle getLaunchOptions() {
        //Pass pushPayload to the RN module
        Bundle launchOptions = AppData.get().getComponentsWithPushContentDataBundle(getActivity());
        launchOptions.putSerializable("biUrl", ThemeDataSourceManager.getInstance(getActivity()).themeBiServerUrl(getActivity()));
        launchOptions.putSerializable("serverUrl", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        launchOptions.putSerializable("isOneAppForAll", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        launchOptions.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));

        launchOptions.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        launchOptions.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        launchOptions.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        // Subclasses that read their activity or arguments give current data on each rebuild; a
        // null result leaves out the "pageData" key.
        HashMap<String, Object> pageData = getPageData();
        if (pageData != null) {
            Bundle nodeData = Utils.convertHashMapToBundle(pageData);
            launchOptions.putBundle("pageData", nodeData);
        }
        return launchOptions;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String moduleName = getModuleName();
        Log.d("ReactBaseFragment", "onCreateView: " + moduleName);
        mReactRootView = new ReactRootView(getContext());
        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(getActivity().getApplication());
        // Launch options are built here, so the fragment must already be attached to its activity.
        mReactRootView.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions());
        return mReactRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is not reused: each onCreateView starts the React application again on a
        // new root view.
        mReactRootView.unmountReactApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with "fragmentIsHidden" in onPause; the module name tells the React side which
        // screen changed. refresh runs after the event is sent.
        ReactManager.getInstance().sendEvent("fragmentIsVisible", getModuleName());
        refresh();
    }

    /**
     * Data passed to the RN module as "pageData" in the launch options.
     * Subclasses override this to provide their data; the default provides none.
     *
     * @return the fragment's data, or null
     */
    public HashMap<String, Object> getPageData() {
        return null;
    }

    /**
     * Ignored by default; only subclasses that store page data act on it.
     */
    public void setPageData(HashMap<String, Object> data) {
        return;
    }

    public void refresh() {
    }

    @Override
    public void onPause() {
        super.onPause();
        ReactManager.getInstance().sendEvent("fragmentIsHidden", getModuleName());
    }

    /**
     * Returning to this view in stack should trigger new initial properties Bundle and by doing this indicate new data fragment properties
     */
    public void onNewIntent() {
        // With no view yet the update is skipped, because onCreateView will build fresh options
        // anyway.
        if (mReactRootView != null) {
            Log.d("ReactBaseFragment", "onNewIntent: " + getModuleName());
            mReactRootView.setAppProperties(getLaunchOptions());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
