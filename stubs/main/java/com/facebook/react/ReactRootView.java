// Stand-in for React Native's ReactRootView (React Native's runtime cannot load on a JVM): the view
// in which JavaScript would render a module. It renders nothing; it keeps the module name and the
// properties it was started with, which tests read with getJSModuleName() and getAppProperties().
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /** Makes the manager's first context if it has not started one. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (this.reactInstanceManager != null) {
            throw new IllegalStateException("This root view was already started");
        }
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
    }

    /** Detaches from the manager; the module name and properties stay readable. */
    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
