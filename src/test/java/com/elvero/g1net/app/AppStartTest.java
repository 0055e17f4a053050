/*
 * Checks what the root React view gets when the app starts: the launcher path from the bundle's
 * first call to AppRootActivity's launch options, the built-in theme on a fresh install, a saved
 * theme overriding it, and when the one-app-for-all server URL reaches ConnectionHandler. Each
 * test runs against its own local AppServer, and seedTheme points the saved theme's server and
 * logo at it.
 */
package com.elvero.g1net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.activities.AppLoaderActivity;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.modules.AppStructureModule;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.base.managers.ImagesManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.networking.ConnectionHandler;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    /**
     * Started in startServer before each test and stopped in stopServer after it, so seedTheme and
     * every expected URL refer to the server of the running test.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherLoadsTheBundleThenShowsRootViewWithItsLaunchOptions() throws Exception {
        seedTheme(server, null);
        AppLoaderActivity loader = Robolectric.buildActivity(AppLoaderActivity.class).setup().get();
        // The loader stays open until the bundle reports it has loaded; only after indexPageLoaded
        // does it start the root activity and finish.
        assertFalse(loader.isFinishing());

        module(IndexLoadModule.class).indexPageLoaded();

        // nextStartedActivity idles the main looper first, so a start that indexPageLoaded only
        // posted is still seen here.
        Intent next = nextStartedActivity(loader);
        assertEquals(AppRootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loader.isFinishing());
        ReactRootView view = rootView(Robolectric.buildActivity(AppRootActivity.class, next).setup().get());
        assertEquals("RootView", view.getJSModuleName());
        Bundle options = view.getAppProperties();
        assertEquals("acme", options.get("company"));
        assertEquals(server.url(), options.get("serverUrl"));
        // No user was stored, and the seeded theme carries no locale, so these values do not come
        // from the theme.
        assertEquals(false, options.get("loggedIn"));
        assertEquals("en", options.get("locale"));
        assertTrue(options.containsKey("deviceId"));
        long startedAt = (Long) options.get("appStartedAt");
        // React starts loading no earlier than the app started, so the second timestamp is never
        // below the first.
        assertTrue(startedAt > 0 && (Long) options.get("reactStartedLoadingAt") >= startedAt);
    }

    @Test
    public void freshInstallUsesTheBuiltInTheme() {
        // Nothing is seeded, so the company, server and status bar colour below are the app's
        // built-in defaults.
        AppRootActivity root = Robolectric.buildActivity(AppRootActivity.class).setup().get();

        Bundle options = rootView(root).getAppProperties();
        assertEquals("g1net", options.get("company"));
        assertEquals("https://api.g1net.example", options.get("serverUrl"));
        assertEquals(false, options.get("isKiosk"));
        assertEquals(Color.parseColor("#1565C0"), root.getWindow().getStatusBarColor());
    }

    @Test
    public void savedThemeWinsOverTheDefaults() throws Exception {
        // The extra keys are merged over seedTheme's base theme, so company, server and logo still
        // come from seedTheme.
        seedTheme(server, new JSONObject().put("primary_color", "#336699").put("locale", "fr"));

        AppRootActivity root = Robolectric.buildActivity(AppRootActivity.class).setup().get();

        Bundle options = rootView(root).getAppProperties();
        assertEquals(server.url(), options.get("serverUrl"));
        assertEquals("fr", options.get("locale"));
        assertEquals(server.url("/files/logo.png"), options.get("logo"));
        assertEquals(Color.parseColor("#336699"), root.getWindow().getStatusBarColor());
        // seedTheme waited for the logo download, so the logo is already stored under "logo.png"
        // when these run.
        assertNotNull(ThemeDataSourceManager.getInstance(app()).themeLogo(app()));
        assertNotNull(ImagesManager.loadBitmap(app(), "logo.png"));
    }

    @Test
    public void oneAppForAllServerUrlIsUsedOnlyInThatMode() throws Exception {
        seedTheme(server, null);
        AppStructureModule structure = module(AppStructureModule.class);
        // The port-1 URL is only compared as a string and never fetched; while the mode is off,
        // page URLs still use the theme's server.
        structure.setServerURL("http://127.0.0.1:1/oafl");
        assertEquals(server.url() + "/api/Mobile/Client/GetObject/",
                ConnectionHandler.urlStringForPage("Mobile/Client/GetObject/", app()));

        WritableMap params = Arguments.createMap();
        params.putString("serverUrl", "");
        params.putBoolean("isKiosk", false);
        params.putBoolean("isOneAppForAll", true);
        Robolectric.buildActivity(AppRootActivity.class).setup();
        // Once isOneAppForAll is set, the URL from setServerURL takes over from the theme's
        // server, and the empty serverUrl does not displace it.
        structure.updateThemeData(params);

        assertEquals("http://127.0.0.1:1/oafl/api/Mobile/Client/GetObject/",
                ConnectionHandler.urlStringForPage("Mobile/Client/GetObject/", app()));
    }
}
