/*
 * Tests navigation requested by the JavaScript through TransitionModule, UpdatesModule and
 * BackModule. Each action in SCREENS is posted through the module that owns it, and the main
 * looper is drained so the posted work reaches the activity currently in front. checkOpened then
 * takes the intent that activity started, checks the target class, and either checks the lesson
 * extra of a content page or sets up the target so that its React module name and pageData can be
 * compared. From AppRootActivity every action starts a new screen. From AssetListActivity the
 * asset-list actions replace the page in place and can be undone with back. Another test shows
 * that a paused or finishing activity ignores a transition, and that a transition which is carried
 * out clears a pending deep-link flag.
 */
package com.elvero.g1net.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app.ContentActivity;
import com.elvero.g1net.app.FullScreenContentActivity;
import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.activities.AssetListActivity;
import com.elvero.g1net.app_v2.activities.RotatableActivity;
import com.elvero.g1net.app_v2.activities.SingleUpdateActivity;
import com.elvero.g1net.app_v2.activities.VideoPlayerActivity;
import com.elvero.g1net.app_v2.modules.BackModule;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.app_v2.modules.UpdatesModule;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.info.Info;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** TransitionModule / UpdatesModule navigation from RootView and from an asset screen. */
public class TransitionTest extends AppTestBase {

    /** Action, the screen it opens from RootView, and that screen's module (null: content page). */
    private static final Object[][] SCREENS = {
            {TransitionModule.CONTENT_PAGE, ContentActivity.class, null},
            {TransitionModule.FULL_SCREEN_CONTENT_PAGE, FullScreenContentActivity.class, null},
            {TransitionModule.COURSES_PAGE, AssetListActivity.class, "AssetFlow"},
            {TransitionModule.SECTIONS_PAGE, AssetListActivity.class, "AssetFlow"},
            {TransitionModule.SECTION_CONTENTS_PAGE, AssetListActivity.class, "AssetFlow"},
            {TransitionModule.ROTATABLE_PAGE, RotatableActivity.class, "RotatableWebView"},
            {TransitionModule.VIDEO_PLAYER_PAGE, VideoPlayerActivity.class, "VideoPlayerView"},
            {UpdatesModule.SINGLE_UPDATE_PAGE, SingleUpdateActivity.class, "SingleUpdateView"},
    };

    /**
     * Page map the JavaScript would send; only id changes between calls, so each opened screen can
     * be matched to the call that opened it.
     */
    static WritableMap page(int id) {
        WritableMap map = Arguments.createMap();
        map.putInt("courseId", 7);
        map.putInt("sectionId", 8);
        map.putInt("id", id);
        map.putString("name", "Welcome");
        map.putString("type", "page");
        return map;
    }

    /** SINGLE_UPDATE_PAGE through UpdatesModule, the rest through TransitionModule. */
    static void transitTo(String action, int id) {
        // UpdatesModule owns SINGLE_UPDATE_PAGE; every other action in SCREENS goes through
        // TransitionModule.
        if (action.equals(UpdatesModule.SINGLE_UPDATE_PAGE))
            module(UpdatesModule.class).transitTo(action, page(id));
        else
            module(TransitionModule.class).transitTo(action, page(id));
        // The modules post their work to the main thread, so nothing starts or changes until the
        // paused main looper is run through here.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page data the fragment in main_container handed to its module. */
    static Bundle pageData(FragmentActivity activity) {
        // Reads the props of the React root view that rootView finds for the activity.
        return rootView(activity).getAppProperties().getBundle("pageData");
    }

    /** Checks the screen an action opened: the lesson of a content page, else its module and data. */
    @SuppressWarnings("unchecked")
    private static void checkOpened(Activity from, Object[] screen, int id) {
        Intent next = nextStartedActivity(from);
        assertEquals(screen[0].toString(), ((Class<?>) screen[1]).getName(), next.getComponent().getClassName());
        // A null module marks a content page: it is not a React screen, so its check is the lesson
        // carried in EXTRA_LESSON, whose ID is the page id as a string, e.g. "3".
        if (screen[2] == null) {
            Info lesson = (Info) next.getSerializableExtra("EXTRA_LESSON");
            assertEquals(String.valueOf(id), lesson.getID());
            return;
        }
        // Setting up the started screen shows which React module it loads and that the page id and
        // the action, as flowLevel, reach it through pageData.
        ActivityController<? extends FragmentActivity> opened =
                Robolectric.buildActivity((Class<? extends FragmentActivity>) screen[1], next).setup();
        assertEquals(screen[2], rootView(opened.get()).getJSModuleName());
        assertEquals(id, pageData(opened.get()).getInt("id"));
        assertEquals(screen[0], pageData(opened.get()).getString("flowLevel"));
        // Closed again, so the screen that opened it is in front once it resumes.
        opened.pause().stop().destroy();
    }

    @Test
    public void eachActionFromRootViewOpensItsScreenWithThePageData() {
        ActivityController<AppRootActivity> controller = Robolectric.buildActivity(AppRootActivity.class).setup();
        // Pre-increment makes the first action use id 2, the next 3, and so on, so every screen
        // gets its own id.
        int id = 1;
        for (Object[] screen : SCREENS) {
            transitTo((String) screen[0], ++id);
            checkOpened(controller.get(), screen, id);
            // Only the video player is expected to use the fadein enter animation.
            if (screen[0].equals(TransitionModule.VIDEO_PLAYER_PAGE))
                assertEquals(R.anim.fadein, shadowOf(controller.get()).getPendingTransitionEnterAnimationResourceId());
            // Pausing and resuming brings the root screen back in front so that it receives the
            // next action.
            controller.pause().resume();
        }
    }

    @Test
    public void anAssetScreenPushesAssetPagesAndOpensTheOtherScreens() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("id", 1);
        ActivityController<AssetListActivity> controller = Robolectric.buildActivity(AssetListActivity.class,
                new Intent(app(), AssetListActivity.class).putExtra("data", data)).setup();
        AssetListActivity assets = controller.get();

        transitTo(TransitionModule.SECTIONS_PAGE, 2);
        // From an asset screen an asset-list action starts nothing; it swaps the page shown in
        // place, and back returns to the page passed in the launch intent (id 1).
        assertNull(nextStartedActivity(assets));
        assertEquals(2, pageData(assets).getInt("id"));
        assets.onBackPressed();
        assertEquals(1, pageData(assets).getInt("id"));

        int id = 10;
        for (Object[] screen : SCREENS) {
            // The three asset-list actions were covered above; the other five must still start
            // their own screens, with ids from 11 up.
            if (screen[1] == AssetListActivity.class)
                continue;
            transitTo((String) screen[0], ++id);
            checkOpened(assets, screen, id);
            controller.pause().resume();
        }
    }

    @Test
    public void aTransitionConsumesAPendingDeepLinkAndOnlyTheScreenInFrontNavigates() {
        ActivityController<AppRootActivity> controller = Robolectric.buildActivity(AppRootActivity.class).setup();
        AppRootActivity root = controller.get();
        // Marks a deep link as pending; a transition that is carried out is expected to clear this
        // flag, and one that is ignored to leave it.
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);

        // A paused activity is not in front, so it ignores the transition, and the pending flag
        // stays set.
        controller.pause();
        transitTo(TransitionModule.ROTATABLE_PAGE, 1);
        assertNull(nextStartedActivity(root));
        assertTrue(AppData.get().isShouldDoDeepLinking());

        controller.resume();
        // A resumed activity that is finishing is also skipped, so again nothing starts and the
        // flag is kept.
        root.finish();
        transitTo(TransitionModule.ROTATABLE_PAGE, 1);
        assertNull(nextStartedActivity(root));
        assertTrue(AppData.get().isShouldDoDeepLinking());

        // A newly resumed RotatableActivity is now the activity in front; it carries out the
        // transition, and that consumes the pending deep link.
        RotatableActivity rotatable = Robolectric.buildActivity(RotatableActivity.class).setup().get();
        transitTo(TransitionModule.SECTIONS_PAGE, 3);
        assertEquals(AssetListActivity.class.getName(), nextStartedActivity(rotatable).getComponent().getClassName());
        assertFalse(AppData.get().isShouldDoDeepLinking());
    }

    @Test
    public void backModuleShowsOrHidesTheBackButtonAndGoesBack() {
        AssetListActivity assets = Robolectric.buildActivity(AssetListActivity.class).setup().get();
        module(BackModule.class).displayBackButton(false);
        idle();
        // With displayBackButton(false) the action bar loses its DISPLAY_HOME_AS_UP option, so no
        // up arrow is shown.
        assertEquals(0, assets.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        transitTo(TransitionModule.COURSES_PAGE, 2);
        // The first goBack pops the COURSES_PAGE pushed onto the asset screen; only the second
        // one, with no page left to pop, finishes the activity.
        module(BackModule.class).goBack();
        idle();
        assertFalse(assets.isFinishing());
        module(BackModule.class).goBack();
        idle();
        assertTrue(assets.isFinishing());
    }
}
