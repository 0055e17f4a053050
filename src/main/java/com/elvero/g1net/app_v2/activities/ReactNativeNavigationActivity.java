/*
 * Single-container activity that shows one module fragment from getModuleFragment and stacks
 * further fragments on the support back stack. onCreate clears old back-stack entries, stores the
 * "data" extra, colours the status bar, shows or hides the toolbar, and then adds the module
 * fragment. A back-stack listener hands the new top fragment to refresh whenever it is a
 * ToolbarEnabledFragment. The back button first pops fragments, and only an empty stack falls
 * through to the React-aware base handling.
 */
package com.elvero.g1net.app_v2.activities;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.utils.LocaleUtils;

import java.util.HashMap;

/**
 * An Activity that contains a Fragment inside (usually a react tree)
 */
public class ReactNativeNavigationActivity extends ReactBaseActivity {
    FragmentManager mFragmentManager; //manager for regular fragments containing a react tree
    private BroadcastReceiver mNavigationBroadcastReceiver;
    /**
     * Read from the "data" extra before setupInitialFragment runs, so getModuleFragment
     * implementations can use getData(). Null when no such extra exists.
     */
    protected HashMap<String,Object> mData;

    protected Fragment getModuleFragment(){
        return new Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_navigation);
        mFragmentManager = getSupportFragmentManager();


        // clear any existing back stack
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Fires after every push or pop. The fragment now in main_container is passed to refresh
        // only if it is a ToolbarEnabledFragment.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = mFragmentManager.findFragmentById(R.id.main_container);
                if (current instanceof ToolbarEnabledFragment) {
                    refresh((ToolbarEnabledFragment) current);
                }
            }
        });

        //storing data in case it exists
        if (getIntent().hasExtra("data"))
          mData = (HashMap<String, Object>) getIntent().getExtras().getSerializable("data");
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));

        // isToolbarVisible is a subclass hook, and subclasses that return false get no action bar
        // set up.
        if (!isToolbarVisible()) {
            hideToolbar();
        } else {
            setupToolbar();
        }

        // Runs last, so mData and the toolbar are ready before getModuleFragment is called.
        setupInitialFragment();
    }

    protected void hideToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Right-to-left layouts use the forward arrow, because "up" points the other way there.
        Drawable upArrow = ContextCompat.getDrawable(this, LocaleUtils.isRTL(this) ? R.drawable.ic_arrow_forward_black_24dp : R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));
        // Needs the action bar installed by setSupportActionBar above.
        displayBackBtn(true);
    }

    public void displayBackBtn(boolean shouldDisplay) {
        // Relies on an action bar, which setupToolbar installs, so this is meant for activities
        // with a visible toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(shouldDisplay);
        getSupportActionBar().setDisplayShowHomeEnabled(shouldDisplay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home/up arrow behaves like back, so it pops a pushed fragment before leaving the
            // activity.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the initial loading of the activity, currently adds react fragment
     */
    protected void setupInitialFragment(){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The module fragment is not added to the back stack, so back never removes it and leaves
        // the activity instead.
        transaction.replace(R.id.main_container, getModuleFragment());
        transaction.commit();
    }


    protected void pushFragment(ToolbarEnabledFragment fragment){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Replace swaps out the current fragment, while add keeps it underneath the new one in the
        // same container.
        if (fragment.shouldReplaceFragment())
            transaction.replace(R.id.main_container, fragment);
        else
            transaction.add(R.id.main_container, fragment);
        // Every pushed fragment gets a back-stack entry named by its toString, so onBackPressed
        // can pop it.
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }

    /**
     * Hook called from the back-stack listener and by subclasses with the fragment now shown. It
     * does nothing in this class.
     */
    public void refresh(ToolbarEnabledFragment fragment) {
    }

    @Override
    public void onBackPressed() {
        // With two pushed fragments, the first back press pops one and the second pops the other.
        // The third reaches ReactBaseActivity, which hands it to React.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected  void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the data passed to this activity while first loaded
     * @return HashMap with data
     */
    public HashMap<String, Object> getData(){
        return mData;
    }

    /**
     * Default true. AppRootActivity overrides it to false to hide the toolbar.
     */
    protected boolean isToolbarVisible(){
        return true;
    }
}
