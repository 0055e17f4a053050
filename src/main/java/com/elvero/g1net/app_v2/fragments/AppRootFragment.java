/*
 * Builds the launch properties for the RootView React Native module. It starts from the
 * push-content bundle in AppData, adds theme, device, login and startup-timing values, and
 * attaches any pending page data. Page data given to newInstance or setPageData is handed out once
 * by getPageData and then cleared, so only the first launch-options build after each set carries
 * it.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;
import android.util.Log;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.logic.DeviceInfoManager;
import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.utils.TimeUtils;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.HashMap;

/**
 * Main App View (Root)
 */

public class AppRootFragment extends ReactBaseFragment {

    /**
     * Holds the caller's map itself, not a copy; getPageData empties that same map after copying
     * it.
     */
    private HashMap<String, Object> mPageData;

    /**
     * method is called to receive parameter for react native module when fragment is created for the first time
     *
     * @return Bundle
     */
    @Override
    protected Bundle getLaunchOptions() {
        // Without AppData there is no bundle to build on, so null launch options are returned.
        if (AppData.get() == null) {
            Log.d("RootView", "getLaunchOptions: AppData null");
            return null;
        }
        boolean isDevelopment = getResources().getBoolean(R.bool.is_development);
        Bundle launchOptions = AppData.get().getComponentsWithPushContentDataBundle(getActivity());
        launchOptions.putSerializable("isDevelopment", isDevelopment);
        launchOptions.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        launchOptions.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        launchOptions.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        launchOptions.putSerializable("loggedIn", LoginManager.getInstance().isUserLoggedin());
        launchOptions.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        launchOptions.putSerializable("biUrl", ThemeDataSourceManager.getInstance(getActivity()).themeBiServerUrl(getActivity()));

        //Measure startup time
        launchOptions.putSerializable("appStartedAt", TimeUtils.getAppStartedAt());
        launchOptions.putSerializable("reactStartedLoadingAt", TimeUtils.getReactStartedLoadingAt());

        // Release builds read the server URL, kiosk flag and one-app-for-all flag from the theme;
        // development builds get a fixed server URL and leave both flags out.
        if (!isDevelopment) {
            launchOptions.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));
            launchOptions.putSerializable("serverUrl", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
			launchOptions.putSerializable("isOneAppForAll", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        } else {
            launchOptions.putSerializable("serverUrl", "https://app.example");
        }
        // Same key as ReactBaseFragment, so deep-link and notification data reach RootView too.
        HashMap<String, Object> pageData = getPageData();
        if (pageData != null) {
            launchOptions.putBundle("pageData", Utils.convertHashMapToBundle(pageData));
        }
        Log.d("RootView", "getLaunchOptions: " + launchOptions);
        return launchOptions;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Hands the data out once. With {"id": 5} stored, the first call returns a copy {"id": 5}
        // and empties the stored map, so the next call returns null until setPageData supplies new
        // data. An empty map also gives null.
        if (mPageData != null && !mPageData.isEmpty()) {
            HashMap<String, Object> data = new HashMap<String, Object>(mPageData);
            mPageData.clear();
            return data;
        }
        return null;
    }

    @Override
    public void setPageData(HashMap<String, Object> data) {
        mPageData = data;
    }

    public static AppRootFragment newInstance(HashMap<String, Object> extraData) {
        AppRootFragment fragment = new AppRootFragment();
        fragment.setArguments(new Bundle());
        // Set on the field, not in the arguments Bundle, so a fragment recreated from its
        // arguments starts with no page data.
        fragment.mPageData = extraData;
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "RootView";
    }
}
