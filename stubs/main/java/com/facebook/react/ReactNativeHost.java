// Stand-in for React Native's ReactNativeHost (React Native's runtime cannot load on a JVM): holds
// the application; the subclass says which ReactInstanceManager it uses.
package com.facebook.react;

import android.app.Application;

public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract ReactInstanceManager getReactInstanceManager();

    protected final Application getApplication() {
        return application;
    }
}
