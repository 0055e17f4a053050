// Stand-in for React Native's ReactInstanceManagerBuilder (React Native's runtime cannot load on a
// JVM): collects the application, the packages and the first lifecycle state. The bundle settings
// are checked but not read, as no JavaScript engine runs here.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private String bundleAssetName;
    private String jsMainModulePath;
    private String jsBundleFile;
    private LifecycleState initialLifecycleState;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        packages.addAll(reactPackages);
        return this;
    }

    /** There is no developer support here, whatever is asked. */
    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("An application is required");
        }
        if (initialLifecycleState == null) {
            throw new IllegalStateException("An initial lifecycle state is required");
        }
        if (bundleAssetName == null && jsBundleFile == null && jsMainModulePath == null) {
            throw new IllegalStateException("A JavaScript bundle or main module is required");
        }
        return new ReactInstanceManager(application, packages, initialLifecycleState);
    }
}
