package com.elvero.g1net.app_v2.fragments;

abstract public class ToolbarEnabledFragment extends ReactBaseFragment {

    ///TODO: do we need this?
    public boolean shouldReplaceFragment() {
        // Returns true for every toolbar-enabled fragment unless a subclass overrides it.
        return true;
    }
}
