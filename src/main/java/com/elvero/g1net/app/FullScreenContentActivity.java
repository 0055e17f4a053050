/*
 * Hosts a lesson like ContentActivity, but overrides setupActivityView to show the content view
 * without any action bar.
 */
package com.elvero.g1net.app;

import android.os.Bundle;

public class FullScreenContentActivity extends ContentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupActivityView() {
        setContentViewNoActionBar(content.getView(this));
    }
}
