/*
 * Shows the SingleUpdateView module, reading its page data fresh from the host activity whenever
 * launch options are built.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;

import com.elvero.g1net.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class SingleUpdateFragment extends ToolbarEnabledFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // Only works inside a ReactNativeNavigationActivity; any other host fails this cast, and
        // before attach the context is null.
        ReactNativeNavigationActivity activity = (ReactNativeNavigationActivity) getContext();
        return activity.getData();
    }

    public static SingleUpdateFragment newInstance() {
        SingleUpdateFragment view = new SingleUpdateFragment();
        view.setArguments(new Bundle());
        return view;
    }

    @Override
    protected String getModuleName() {
        return "SingleUpdateView";
    }
}
