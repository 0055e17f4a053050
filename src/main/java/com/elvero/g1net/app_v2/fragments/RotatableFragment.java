/*
 * Shows the RotatableWebView module, taking its page data from the host activity each time launch
 * options are built.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;

import com.elvero.g1net.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class RotatableFragment extends ToolbarEnabledFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // Needs to be attached to a ReactNativeNavigationActivity; another host fails the cast,
        // and a detached fragment has a null context.
        ReactNativeNavigationActivity activity = (ReactNativeNavigationActivity) getContext();
        return activity.getData();
    }

    public static RotatableFragment newInstance() {
        RotatableFragment view = new RotatableFragment();
        view.setArguments(new Bundle());
        return view;
    }

    @Override
    protected String getModuleName() {
        return "RotatableWebView";
    }
}
