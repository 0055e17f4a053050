/*
 * Routes an incoming link or share intent according to login state. A logged-in user is forwarded
 * to AppRootActivity, with any share extras copied across by ReceiveSharingIntentHelper, and this
 * activity finishes. Otherwise the splash layout stays open and shows a LinkLoginFragment for
 * verification links or an AppRootFragment for anything else.
 */
package com.elvero.g1net.app_v2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.fragments.AppRootFragment;
import com.elvero.g1net.app_v2.fragments.LinkLoginFragment;
import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.logic.ReceiveSharingIntentHelper;

public class DeepLinkActivity extends ReactBaseActivity {
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFragmentManager = getSupportFragmentManager();


        // The logged-in check runs once in onCreate. A user who logs in later is not forwarded
        // from here.
        if(LoginManager.getInstance().isUserLoggedin()) {
            // If already logged in, open the main activity and append shared intent extras if needed

            Intent intent = new Intent(this, AppRootActivity.class);
            new ReceiveSharingIntentHelper().appendSendIntentExtras(getIntent(), intent);

            startActivity(intent);
            this.finish();

        } else {
            // If not logged in, open link login for verification links, otherwise the root fragment

            Uri deeplink = getIntent().getData();
            // A link with path "/Verify/abc" opens LinkLoginFragment with the full URI string,
            // while "/Home" or an intent with no data opens AppRootFragment.
            if (deeplink !=null &&  deeplink.getPath().startsWith("/Verify/"))
                mFragmentManager.beginTransaction().replace(R.id.main_container, LinkLoginFragment.newInstance(deeplink.toString())).commit();
            else
                mFragmentManager.beginTransaction().replace(R.id.main_container, new AppRootFragment()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }
}
