/*
 * Base activity that installs the themed toolbar whenever a content view is set and exposes
 * helpers for the toolbar title, status bar height and device feature checks. Both setContentView
 * overrides run setupActionBar right after the layout is inflated, so R.id.toolbar can be looked
 * up. That call fills mToolbar and mTitleView, which setActionbarTitle and getToolbar use later.
 * setContentViewNoActionBar skips that setup and hides the toolbar instead.
 */
package com.elvero.g1net.base;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.elvero.g1net.app_v2.activities.ReactBaseActivity;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.utils.LocaleUtils;
import com.elvero.g1net.base.views.custom.MobiTextView;

import com.elvero.g1net.app.R;

/**
 * A base activity that sets up the themed toolbar and its title view.
 */
public class MobiLessonBaseActivity extends ReactBaseActivity {

    protected Toolbar mToolbar;
    protected RelativeLayout mFooter;
    protected MobiTextView mTitleView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs after the superclass call, because findViewById can only find the toolbar once the
        // layout is attached.
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        setupActionBar();
    }

    public void setContentViewNoActionBar(View view) {
        super.setContentView(view);

        // The toolbar may be absent from this view, so it is only hidden when found; mToolbar
        // stays unset on this path.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (null != toolbar)
            toolbar.setVisibility(View.GONE);

    }

    public Toolbar getToolbar() {
        return this.mToolbar;
    }

    protected void setupActionBar() {

        // This layout is expected to contain R.id.toolbar, since the calls below use it without a
        // null check.
        this.mToolbar = findViewById(R.id.toolbar);

        this.mToolbar.setNavigationIcon(R.drawable.back_arrow);
        // Top padding equal to the status bar height pushes the toolbar content below the status
        // bar. When the dimension is not found it is 0.
        this.mToolbar.setPadding(0, this.getStatusBarHeight(), 0, 0);

        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(this);
        mToolbar.setBackgroundColor(themeDataSourceManager.primaryColor(this));

        mTitleView = findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The built-in title is turned off because the title is shown in the custom
            // toolbar_title view instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    protected void setActionbarTitle(String title) {

        // Looks the view up again if setupActionBar has not run, for example after
        // setContentViewNoActionBar.
        if (mTitleView == null)
            mTitleView = findViewById(R.id.toolbar_title);

        if (mTitleView != null) {
            this.mTitleView.setText(title);

            mTitleView.setCustomFont(
                    getApplicationContext(),
                    LocaleUtils.getBoldFontFamilyAccordingToLocal(this)
            );
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform dimension "status_bar_height" by name; getIdentifier returns 0 when
        // it is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Linear scan of the system feature list comparing names exactly. Entries with a null name are
     * skipped, and no match returns false.
     */
    public static final boolean isFeatureAvailable(Context context, String feature) {
        final PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featureList = packageManager.getSystemAvailableFeatures();
        for(FeatureInfo feat : featureList) {
            if(null != feat.name) {
                if(feat.name.equals(feature)) { return true; }
            }
        }
        return false;
    }
}
