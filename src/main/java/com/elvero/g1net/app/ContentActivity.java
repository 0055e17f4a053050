/*
 * Shows one lesson in an activity. onCreate reads a serialized Dataunit from the intent and picks
 * an IContent handler for it. Only Info lessons get one, an InfoContent. The activity hands that
 * handler a callback and then builds the screen from its view. After setup, each lifecycle event,
 * activity result, permission result and system back press is passed on to the content. The
 * content drives exit through the callback: after onSafeBack, a back request finishes at once, and
 * before it the user is asked to confirm. Subclasses change how the view is shown by overriding
 * setupActivityView.
 */
package com.elvero.g1net.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.base.MobiLessonBaseActivity;
import com.elvero.g1net.base.common.DataObjects.Dataunit;
import com.elvero.g1net.base.common.IContent;
import com.elvero.g1net.base.common.IContentCallBack;
import com.elvero.g1net.base.common.IContentResult;
import com.elvero.g1net.base.common.IData;
import com.elvero.g1net.base.info.Info;
import com.elvero.g1net.base.info.InfoContent;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.networking.MobiLessonRequestManager;
import com.elvero.g1net.base.utils.DialogUtils;

import org.json.JSONObject;

public class ContentActivity extends MobiLessonBaseActivity
{
    /**
     * This field is protected so that subclasses can read it in setupActivityView. It is null when
     * onCreate left early.
     */
    protected IContent content;
    private Dataunit mLesson;
    /**
     * This flag starts false and is set only by the content's onSafeBack callback. Nothing in this
     * class resets it, so it holds until the activity ends.
     */
    private boolean mIsSafeBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
        // take effect, so the status bar is tinted with the theme's primary color.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));
        this.mLesson = (Dataunit) getIntent().getSerializableExtra("EXTRA_LESSON");
        // With no lesson, or one that no content handler takes, go to the root activity and leave
        // content null. This is why the later callbacks null-check it.
        if (this.mLesson == null) {
            MainApplication.HandleCriticalError(this);
            return;
        }

        this.content = getContentByLesson(this.mLesson);
        if (this.content == null) {
            MainApplication.HandleCriticalError(this);
            return;
        }
        // With NOSENSOR, the screen stays in the device's natural orientation whatever the sensor
        // reports, for content that refuses rotation.
        if (content != null && !content.shouldAllowRotation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // This callback is how the content reaches back into the activity. Location and camera
        // requests are routed back into the content. Back requests go through handleBackPressed,
        // and onDone ends the activity. Reminder calls are delegated to RemindersManager, with
        // this activity as the Context.
        IContentCallBack callback = new IContentCallBack()
        {
            @Override
            public void getLocation(){
                if(content != null)
                    content.onGetLocation();
            }

            @Override
            public void getCamera(){
                if(content != null)
                    content.onGetCamera();
            }

            @Override
            public void onSafeBack(){
                mIsSafeBack = true;
            }

            @Override
            public void onHandleBackPressed(){
                handleBackPressed();
            }

            @Override
            public void onDone(IData iData)
            {
                // Only an IContentResult that reports isWin counts as a win. Any other data,
                // including null, fails instanceof and stays false.
                boolean iContentIsDone = false;
                if(iData instanceof IContentResult)
                    iContentIsDone = ((IContentResult)iData).isWin();
                finishContent(iContentIsDone);
            }

            @Override
            public void delayTodayReminderByDay(int days, String remainderId) {
                RemindersManager.getInstance().delayTodayReminderByDay(getActivity(), days, remainderId);
            }

            @Override
            public void createSingleReminder(JSONObject remainder) {
                RemindersManager.getInstance().createSingleReminder(getActivity(), remainder);
            }

            @Override
            public void removeSingleReminder(int index, String subCategoryId) {
                RemindersManager.getInstance().removeSingleReminder(getActivity(), index, subCategoryId);
            }
        };

        // The content receives its callback and activity here, before setupActivityView asks it
        // for a view.
        content.initiate(this, callback);

        setupActivityView();
    }

    /**
     * This runs only from onCreate after both null checks, so content is set here. The toolbar
     * padding is zeroed, and the title is the lesson name only when the content wants an action
     * bar, otherwise an empty string.
     */
    protected void setupActivityView() {
        setContentView(content.getView(this));

        if (mToolbar != null)
            mToolbar.setPadding(0,0,0,0);

        if (content.displayActionbar())
            setActionbarTitle(mLesson.getName());
        else
            setActionbarTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item != null){
            switch (item.getItemId())
            {
                case android.R.id.home: {
                    handleBackPressed();
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before safe back is set, the user must confirm in a dialog. After it, an InfoContent that
     * completes on view reports completion for its content ID with true, then finishes with that
     * flag. Any other content finishes with false.
     */
    public void handleBackPressed(){
        if(!mIsSafeBack)
            handleBackBtnClick();
        else{
            if((content instanceof InfoContent)){
                Boolean shouldMarkDone = ((InfoContent) content).contentShouldCompleteOnView();
                if(shouldMarkDone)
                    MobiLessonRequestManager.sendReactOnSetObjectEvent(((InfoContent) content).getContentId(), true);

                finishContent(shouldMarkDone);
            }
            else
            finishContent(false);
        }
    }

    /**
     * super is not called, so the system back key does not close the activity by itself. The
     * content decides, for example by calling onHandleBackPressed through the callback. With
     * content null, the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if(content != null)
            content.onOSBackBtnPressed();
    }

    /**
     * Shows a yes/no dialog with an empty title and the exit-lesson message. Yes finishes the
     * activity, and no only dismisses the dialog.
     */
    public void handleBackBtnClick(){
        DialogUtils.popupMessage(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finishContent(false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        }, "", getString(R.string.should_exit_lesson), this, getString(R.string.yes), getString(R.string.no));
    }

    /**
     * Every exit path in this class ends here, and it closes the activity with finish().
     */
    private void finishContent(boolean isWin){
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the toolbar and footer and turns on fullscreen. Portrait shows them
        // again and clears fullscreen. Any other orientation value changes nothing. When there is
        // no toolbar, the footer and fullscreen flag are also left as they are.
        super.onConfigurationChanged(newConfig);
      // Checks the orientation of the screen
        ViewGroup toolbar = getToolbar();
        if(toolbar != null){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toolbar.setVisibility(View.GONE);
                RelativeLayout footer = this.mFooter;
                if(footer != null)
                    footer.setVisibility(View.GONE);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                toolbar.setVisibility(View.VISIBLE);
                RelativeLayout footer = this.mFooter;
                if(footer != null)
                    footer.setVisibility(View.VISIBLE);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();  // Always call the superclass method first
        if(content != null)
            content.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        if(content != null)
            content.onResume();
    }

    /**
     * Stop and pause are passed on only after the activity's own handling in super has run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(content != null)
            content.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(content != null)
            content.onPause();
    }

    @Override
    protected void onDestroy() {
        // The content's onDestroy runs after the activity's own teardown, and only if a content
        // was ever created.
        super.onDestroy();
        if(content != null)
            content.onDestroy();
    }

    //region OnActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed through unfiltered, so the content must pick out its own
        // requests.
        if(content != null)
            content.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    private IContent getContentByLesson(Dataunit lesson){
        // Only Info lessons map to a handler. For those, the analytics screen name is set to
        // "Dataunit Screen" before the InfoContent is built. Any other type returns null, and
        // onCreate turns that into a critical error.
        IContent content = null;
        if(Info.class.isInstance(lesson)){
            ((MainApplication) getApplication()).googleAnalyticsSetScreenName("Dataunit Screen");
            content = new InfoContent((Info) lesson);
        }
        else{
            Log.d("ContentActivity", "couldnt find content handler to handle this content.");
        }
        return content;
    }

    //region Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super is not called here, so permission results reach only the content.
        if(content != null)
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //endregion
    private Context getActivity(){
        // This returns the activity as a Context for the anonymous callback, where a bare this
        // would mean the callback object.
        return this;
    }
}
