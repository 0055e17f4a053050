// Stand-in for the CodePush React Native package, which updates the JavaScript bundle from its
// service. No service is reached here: the package adds no modules and no views, and the bundle is
// always the one shipped in the app's assets.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class CodePush implements ReactPackage {
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";
    private static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";

    /** No update service is asked, so the deployment key and the debug mode are not used. */
    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
    }

    /** The bundle to run: the shipped asset. */
    public static String getJSBundleFile() {
        return ASSETS_BUNDLE_PREFIX + DEFAULT_JS_BUNDLE_NAME;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
