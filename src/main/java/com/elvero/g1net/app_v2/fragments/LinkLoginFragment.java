/*
 * Shows the LinkLoginView module for logging in through a login-link URL. newInstance stores the
 * URL in the arguments, and getLaunchOptions passes it on together with the theme's server and
 * logo values and the device id.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;

import com.elvero.g1net.app_v2.logic.DeviceInfoManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

/**
 * view that allows user to login with a unique login link
 */
public class LinkLoginFragment extends ReactBaseFragment {

    public static LinkLoginFragment newInstance(String loginTokenUrlString) {
        LinkLoginFragment view = new LinkLoginFragment();
        Bundle extras = new Bundle();
        // The URL is kept under the "title" key, and getLaunchOptions reads the same key back.
        extras.putString("title", loginTokenUrlString);
        view.setArguments(extras);
        return view;
    }

    @Override
    protected Bundle getLaunchOptions() {
        String loginTokenUrlString = getArguments() != null ? getArguments().getString("title") : null;
        // A fresh Bundle rather than the AppData push-content bundle, so this module gets no push
        // or page data; missing arguments leave loginTokenUrlString null.
        Bundle rnProps = new Bundle();
        rnProps.putSerializable("biUrl", ThemeDataSourceManager.getInstance(getActivity()).themeBiServerUrl(getActivity()));
        rnProps.putSerializable("serverUrl", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        rnProps.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        rnProps.putSerializable("loginTokenUrlString", loginTokenUrlString);
        rnProps.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        return rnProps;
    }

    @Override
    protected String getModuleName() {
        return "LinkLoginView";
    }
}
