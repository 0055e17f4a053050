/*
 * Tests how a link or a share intent enters the app and what data the React screen then gets.
 * openLink drives DeepLinkActivity through Robolectric's create, start and resume steps. A
 * logged-out VIEW link is answered in place by the activity's own React root view. When the user
 * is logged in, the activity finishes and starts AppRootActivity instead. sharedData then replays
 * that started intent into a real AppRootActivity and asks ReceiveSharingIntentModule for what was
 * shared, the same way the JavaScript would. The last test passes a HashMap under the "data" extra
 * and checks that it arrives as the "pageData" property, both on first launch and through
 * onNewIntent.
 */
package com.elvero.g1net.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.activities.DeepLinkActivity;
import com.elvero.g1net.app_v2.modules.ReceiveSharingIntentModule;
import com.elvero.g1net.base.managers.UserDataManager;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Links into the app, what was shared into it, and data maps that reach RootView. */
public class LinksTest extends AppTestBase {

    private static final String VERIFY = "https://app.example/Verify/abc123";

    /** Records what a native method settled the JavaScript promise with. */
    private static DeepLinkActivity openLink(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity has already
        // chosen its React module or finished by the time it is returned.
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
    }

    private static ReadableMap sharedData(Intent rootIntent) {
        // The sharing module reads what AppRootActivity kept from its intent, so the activity has
        // to be set up before getSharedData is called.
        Robolectric.buildActivity(AppRootActivity.class, rootIntent).setup();
        JsPromise promise = new JsPromise();
        reactContext().getNativeModule(ReceiveSharingIntentModule.class).getSharedData(promise);
        // The promise must not have been rejected; its resolved value is the shared-data map, or
        // null when the intent shared nothing.
        assertNull(promise.code);
        return (ReadableMap) promise.value;
    }

    @Test
    public void aVerifyLinkWhileLoggedOutShowsLinkLogin() {
        DeepLinkActivity activity = openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(VERIFY)));
        assertEquals("LinkLoginView", rootView(activity).getJSModuleName());
        // The full link, token path included, is handed to LinkLoginView unchanged as its
        // loginTokenUrlString property.
        assertEquals(VERIFY, rootView(activity).getAppProperties().getString("loginTokenUrlString"));
    }

    @Test
    public void anyOtherLinkWhileLoggedOutShowsRootView() {
        DeepLinkActivity activity = openLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/News/1")));
        assertEquals("RootView", rootView(activity).getJSModuleName());
    }

    @Test
    public void whileLoggedInALinkOpensTheRootScreenWithWhatWasShared() {
        // Setting a login token switches DeepLinkActivity from showing a screen itself to
        // forwarding the intent to AppRootActivity.
        UserDataManager.getInstance().setLoginToken("login-token");
        Uri photo = Uri.parse("content://photos/1");
        DeepLinkActivity activity = openLink(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_TEXT, "Look at this").putExtra(Intent.EXTRA_STREAM, photo));
        // When logged in, DeepLinkActivity finishes itself, and the intent it started is the only
        // place where the shared content survives.
        assertTrue(activity.isFinishing());

        Intent root = nextStartedActivity(activity);
        assertEquals(AppRootActivity.class.getName(), root.getComponent().getClassName());
        ReadableMap shared = sharedData(root);
        assertEquals(Intent.ACTION_SEND, shared.getString("action"));
        assertEquals("image/jpeg", shared.getString("type"));
        assertEquals("Look at this", shared.getString("text"));
        assertEquals(photo.toString(), shared.getArray("streams").getString(0));
    }

    @Test
    public void severalSharedStreamsReachTheJavaScriptAndALoggedInLinkSharesNothing() {
        UserDataManager.getInstance().setLoginToken("login-token");
        ArrayList<Uri> photos = new ArrayList<>(Arrays.asList(Uri.parse("content://photos/1"), Uri.parse("content://photos/2")));
        DeepLinkActivity activity = openLink(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos));
        ReadableMap shared = sharedData(nextStartedActivity(activity));
        assertEquals(2, shared.getArray("streams").size());
        // Stream order is kept: index 1 holds the second Uri of the EXTRA_STREAM list.
        assertEquals("content://photos/2", shared.getArray("streams").getString(1));

        // The same logged-in forwarding with a plain VIEW link: the root screen is started, but
        // sharedData comes back null because nothing was sent.
        Intent root = nextStartedActivity(openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(VERIFY))));
        assertNull(sharedData(root));
    }

    @Test
    public void aDataMapOnTheRootScreensIntentReachesRootViewAsPageData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("id", 5);
        data.put("flowLevel", "SECTIONS_PAGE");
        ActivityController<AppRootActivity> controller = Robolectric.buildActivity(AppRootActivity.class,
                new Intent(app(), AppRootActivity.class).putExtra("data", data)).setup();
        // The HashMap under "data" is turned into a Bundle, so the Integer 5 is read back with
        // getInt and the String with getString.
        Bundle pageData = rootView(controller.get()).getAppProperties().getBundle("pageData");
        assertEquals(5, pageData.getInt("id"));
        assertEquals("SECTIONS_PAGE", pageData.getString("flowLevel"));

        // A later link or notification click reaches the running screen.
        HashMap<String, Object> next = new HashMap<>();
        next.put("id", 6);
        // newIntent only delivers the intent; the pause and resume let the running activity apply
        // it, after which pageData holds id 6 instead of 5.
        controller.newIntent(new Intent(app(), AppRootActivity.class).putExtra("data", next)).pause().resume();
        assertEquals(6, rootView(controller.get()).getAppProperties().getBundle("pageData").getInt("id"));
    }
}
