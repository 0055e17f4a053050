package com.elvero.g1net.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.g1net.app_v2.fragments.AssetFlowFragment;

/**
 * Hosts an AssetFlowFragment built from getData(), passes it to refresh, and returns it so the
 * inherited setup places it in the main container.
 */
public class AssetListActivity extends ReactNativeNavigationWithDeepLinkActivity {
    @Override
    public Fragment getModuleFragment() {
        AssetFlowFragment newFragment = AssetFlowFragment.newInstance(getData());
        refresh(newFragment);
        return newFragment;

    }
}
