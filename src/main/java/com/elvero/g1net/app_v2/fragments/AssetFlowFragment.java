/*
 * Shows the AssetFlow React Native module with page data kept in its arguments under
 * "assetFlowData", and on each refresh asks a ReactBaseActivity host to update its system bar
 * theme.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvero.g1net.app_v2.activities.ReactBaseActivity;

import java.util.HashMap;

public class AssetFlowFragment extends ToolbarEnabledFragment {

    public static AssetFlowFragment newInstance(HashMap pageData) {
        AssetFlowFragment view = new AssetFlowFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("assetFlowData", pageData);
        view.setArguments(extras);
        return view;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Read from the arguments on every call and never cleared, so each launch-options build
        // gets the same data.
        return (HashMap<String, Object>) getArguments().getSerializable("assetFlowData");
    }

    @Override
    protected String getModuleName() {
        return "AssetFlow";
    }

    @Override
    public void refresh() {
        super.refresh();
        FragmentActivity activity = getActivity();
        if (activity instanceof ReactBaseActivity){
            ((ReactBaseActivity) activity).updateSystemBarTheme(true);
        }
    }
}
