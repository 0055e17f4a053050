// Stand-in for React Native's ReactInstanceManager, which runs the JavaScript bundle on React
// Native's native runtime and cannot load on a JVM. This one makes the React context on the calling
// thread from the packages it was given (each package makes its modules for that context), keeps
// the current activity and its back handler from onHostResume, and hands activity results and new
// intents to the context. No JavaScript runs: whoever plays it reaches the modules through
// getCurrentReactContext().getNativeModule(...) and reads the context's emitted events.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    /** Hears each new React context once its modules are in. */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext currentReactContext;
    private volatile boolean hasStartedCreatingInitialContext;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState initialLifecycleState) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    /** Makes the first context. Later contexts come from recreateReactContextInBackground. */
    public void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext) {
            throw new IllegalStateException("The first React context was already made; recreate it instead");
        }
        hasStartedCreatingInitialContext = true;
        setUpNewContext();
    }

    /** Replaces the context with a new one whose modules are new instances. */
    public void recreateReactContextInBackground() {
        hasStartedCreatingInitialContext = true;
        setUpNewContext();
    }

    /** Null until the first context is made. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        currentActivity = new WeakReference<>(activity);
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /** The activity stays current until it is destroyed or another resumes. */
    public synchronized void onHostPause(Activity activity) {
    }

    /** Forgets the activity (and its back handler) if it is the current one. */
    public synchronized void onHostDestroy(Activity activity) {
        if (activity != currentActivity.get()) {
            return;
        }
        currentActivity = new WeakReference<>(null);
        defaultBackButtonHandler = null;
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
    }

    /** No JavaScript takes the press here, so it goes straight back to the activity's handler. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler;
        synchronized (this) {
            handler = defaultBackButtonHandler;
        }
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onNewIntent(intent);
        }
    }

    /** There is no developer support here. */
    public void showDevOptionsDialog() {
    }

    private void setUpNewContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithModules(modules);

        ReactContext previous;
        synchronized (this) {
            Activity activity = currentActivity.get();
            if (activity != null) {
                context.onHostResume(activity);
            }
            previous = currentReactContext;
            currentReactContext = context;
        }
        if (previous != null) {
            previous.destroy();
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }
}
