package com.elvero.g1net;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AppLoaderActivity;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

/**
 * Starts the app under Robolectric from its launcher, plays the JavaScript bundle's first call
 * and prints each screen it reaches. Not part of the default test run:
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer().start();
        try {
            // The theme comes from this machine, so the default logo is never downloaded.
            seedTheme(server, null);

            ActivityController<AppLoaderActivity> loader = Robolectric.buildActivity(AppLoaderActivity.class).setup();
            ImageView splash = loader.get().findViewById(R.id.imageView1);
            boolean logo = splash.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) splash.getDrawable()).getBitmap() != null;
            System.out.println("screen: AppLoaderActivity (splash logo: " + (logo ? "theme logo" : "none") + ")");

            // The JavaScript bundle's first call.
            module(IndexLoadModule.class).indexPageLoaded();
            System.out.println("javascript: IndexLoadModule.indexPageLoaded()");

            Intent next = nextStartedActivity(loader.get());
            AppRootActivity root = Robolectric.buildActivity(AppRootActivity.class, next).setup().get();
            ReactRootView view = rootView(root);
            System.out.println("screen: " + root.getClass().getSimpleName() + " showing " + view.getJSModuleName());
            Bundle options = view.getAppProperties();
            for (String key : new TreeSet<>(options.keySet())) {
                System.out.println("  " + key + " = " + options.get(key));
            }
        } finally {
            server.stop();
        }
    }
}
