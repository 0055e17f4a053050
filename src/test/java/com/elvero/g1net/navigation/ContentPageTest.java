/*
 * Tests ContentActivity and FullScreenContentActivity showing a "page" lesson fetched from the
 * local AppServer. The tests cover the page loaded into the WebView, the toolbar, back and its
 * onSetObject completion event, the retry and exit prompts when the page is unknown, rotation, and
 * the HTTP auth dialog. setUp starts a server and seeds the theme for each test, then looks up
 * BackModule so a React context exists to record events. open builds the activity with an Info
 * lesson under EXTRA_LESSON, and shownPage polls the WebView for the HTML it was last given.
 * Lesson ids 101, 102 and 999 pick the server responses each test expects: a page that completes,
 * one that doesn't, and none.
 */
package com.elvero.g1net.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.elvero.g1net.navigation.TransitionTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app.ContentActivity;
import com.elvero.g1net.app.FullScreenContentActivity;
import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.fragments.AuthRequestDialogFragment;
import com.elvero.g1net.app_v2.modules.BackModule;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.base.common.Availablity;
import com.elvero.g1net.base.common.DataObjects.Dataunit;
import com.elvero.g1net.base.info.Info;
import com.elvero.g1net.base.managers.UserDataManager;
import com.elvero.g1net.base.networking.MobiLessonRequestManager;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A "page" lesson in ContentActivity: the server's page, back, completion, rotation. */
public class ContentPageTest extends AppTestBase {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer().start();
        seedTheme(server, null);
        module(BackModule.class); // the React context that hears onSetObject
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends ContentActivity> ActivityController<T> open(Class<T> activityClass, String id) {
        // The lesson title "Welcome" becomes the toolbar title checked in the first test.
        Info lesson = new Info(id, "Welcome", Availablity.State.Available, 0);
        return Robolectric.buildActivity(activityClass,
                new Intent(app(), activityClass).putExtra("EXTRA_LESSON", lesson)).setup();
    }

    private static String shownPage(ContentActivity activity) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.info_webview);
        // The page arrives asynchronously and is loaded with loadDataWithBaseURL, so the test
        // waits until that call has happened.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPageLessonShowsTheServersPageAndBackCompletesIt() throws Exception {
        // Tokens are set so the request carries them, and the log scan below asserts that neither
        // value was ever logged.
        UserDataManager.getInstance().setToken("t-4711");
        UserDataManager.getInstance().setLoginToken("lt-4712");
        ContentActivity activity = open(ContentActivity.class, "101").get();
        assertTrue(shownPage(activity).contains("<h1>Welcome to the team</h1>"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("t-4711") || item.msg.contains("lt-4712"));
        }
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());

        // Back on a completing page finishes the activity and sends exactly one onSetObject event,
        // with contentId as the number 101 and completed true.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        List<Object> events = events("onSetObject");
        assertEquals(1, events.size());
        ReadableMap event = (ReadableMap) events.get(0);
        assertEquals(101, event.getInt("contentId"));
        assertTrue(event.getBoolean("completed"));
    }

    @Test
    public void aRequestWithNoListenerStillCompletes() throws Exception {
        // With a null listener, the request still runs to its end, shown by its "finished" log
        // line under that tag.
        MobiLessonRequestManager.performGetObjectRequest("101", app(), null);
        waitFor(() -> ShadowLog.getLogsForTag("MobiLessonRequestManage").stream()
                .anyMatch(item -> item.msg.equals("finished with get game request")));
    }

    @Test
    public void aLessonWithNoContentHandlerGoesBackToTheRoot() {
        // A plain Dataunit has no content handler, so the activity finishes at once and starts
        // AppRootActivity instead.
        Dataunit lesson = new Dataunit("7", "Quiz", Availablity.State.Available, 0);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app(), ContentActivity.class).putExtra("EXTRA_LESSON", lesson)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AppRootActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void theFullScreenPageHasNoBar() throws Exception {
        // The full-screen variant loads the same page but hides the whole toolbar view.
        FullScreenContentActivity activity = open(FullScreenContentActivity.class, "101").get();
        assertTrue(shownPage(activity).contains("<h1>Welcome to the team</h1>"));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aPageWhoseSettingsDoNotAskLeavesWithoutCompleting() throws Exception {
        ContentActivity activity = open(ContentActivity.class, "102").get();
        assertTrue(shownPage(activity).contains("Safety rules"));
        // Lesson 102's settings don't ask for completion, so back finishes the activity with no
        // onSetObject event.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(events("onSetObject").isEmpty());
    }

    @Test
    public void anUnknownPageShowsTheRetryPromptAndBackAsksBeforeLeaving() throws Exception {
        ContentActivity activity = open(ContentActivity.class, "999").get();
        // Lesson 999 has no page, so a retry dialog appears once the failed request returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.retrier_retry_msg),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Back then opens a second dialog asking whether to exit; the activity keeps running until
        // its positive button is clicked and the queued work runs.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.should_exit_lesson), shadowOf(ask).getMessage().toString());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningToLandscapeHidesTheToolbar() {
        // Opened from RootView as the app does, so another screen has set the app's locale first.
        AppRootActivity root = Robolectric.buildActivity(AppRootActivity.class).setup().get();
        TransitionTest.transitTo(TransitionModule.CONTENT_PAGE, 101);
        ActivityController<ContentActivity> controller =
                Robolectric.buildActivity(ContentActivity.class, nextStartedActivity(root)).setup();
        ContentActivity activity = controller.get();
        // The "+land" qualifier plus configurationChange simulate rotation; assertSame shows the
        // activity handles the change itself instead of being recreated, and hides its toolbar.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
        assertSame(activity, controller.get());
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
    }

    @Test
    public void anAuthRequestFromThePageAsksForLoginAndAnswersIt() throws Exception {
        ActivityController<ContentActivity> controller = open(ContentActivity.class, "101");
        ContentActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.info_webview);
        // A one-element array lets the anonymous handler record which of its methods ran, and with
        // what values.
        String[] answer = new String[1];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username + ":" + password;
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };

        // The same request is raised twice: first answered with login, which passes the typed name
        // and password to proceed, then with cancel.
        for (int button : new int[]{R.id.dauth_login, R.id.dauth_cancel}) {
            shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "pages");
            idle();
            // The dialog is found by its fragment tag once idle() has run the pending fragment
            // transaction.
            AuthRequestDialogFragment dialog = (AuthRequestDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("AuthRequestDialogFragment");
            dialog.userinput.setText("ann");
            dialog.passinput.setText("secret");
            dialog.getView().findViewById(button).performClick();
            idle();
            assertEquals(button == R.id.dauth_login ? "ann:secret" : "cancel", answer[0]);
        }

        // A dialog the framework brings back with a recreated screen has no request to answer.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "pages");
        idle();
        // After recreation the fragment manager restores the dialog. Clicking login there must
        // still close it, leaving no fragment under the tag.
        controller.recreate();
        idle();
        AuthRequestDialogFragment restored = (AuthRequestDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("AuthRequestDialogFragment");
        restored.getView().findViewById(R.id.dauth_login).performClick();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("AuthRequestDialogFragment"));
    }
}
