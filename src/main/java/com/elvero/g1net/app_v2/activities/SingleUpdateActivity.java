/*
 * Shows a SingleUpdateFragment as its module fragment, with the toolbar hidden. While resumed, it
 * passes TransitionModule navigation broadcasts to a TransitionModuleReceiver bound to this
 * activity. The receiver is created in onResume and unregistered in onPause.
 */
package com.elvero.g1net.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app_v2.fragments.SingleUpdateFragment;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.app_v2.receivers.TransitionModuleReceiver;

public class SingleUpdateActivity extends ReactNativeNavigationActivity {

	/**
	 * Holds the receiver from the latest onResume, which onPause unregisters.
	 */
	private BroadcastReceiver mTransitionBroadcastReceiver;

	@Override
	public Fragment getModuleFragment() {

		SingleUpdateFragment fragment = SingleUpdateFragment.newInstance();

		// The fragment is refreshed before it is handed back to the base class.
		refresh(fragment);

		return fragment;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Matches the registration in onResume, so no navigation broadcasts are handled while
		// paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerBroadcastReceiver();
	}

	@Override
	protected boolean isToolbarVisible() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
	}

	private void registerBroadcastReceiver() {

		mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
		// Each resume registers a new receiver instance on the shared transition filter.
		LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
	}
}
