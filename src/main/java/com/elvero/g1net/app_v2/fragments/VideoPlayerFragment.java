/*
 * Shows the VideoPlayerView module, taking its page data from the host activity each time launch
 * options are built.
 */
package com.elvero.g1net.app_v2.fragments;

import android.os.Bundle;

import com.elvero.g1net.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class VideoPlayerFragment extends ToolbarEnabledFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; other hosts fail the cast, and a
        // detached fragment has no context.
        ReactNativeNavigationActivity activity = (ReactNativeNavigationActivity) getContext();
        return activity.getData();
    }

    public static VideoPlayerFragment newInstance() {
        VideoPlayerFragment view = new VideoPlayerFragment();
        view.setArguments(new Bundle());
        return view;
    }

    @Override
    protected String getModuleName() {
        return "VideoPlayerView";
    }
}
