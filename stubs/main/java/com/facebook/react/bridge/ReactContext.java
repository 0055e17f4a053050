// Stand-in for React Native's ReactContext, which runs on React Native's native runtime and cannot
// load on a JVM. ReactInstanceManager makes it and gives it the native modules that the packages
// made; it keeps the current activity, hands activity results and new intents to its listeners,
// and records the device events emitted through RCTDeviceEventEmitter (getEmittedEvents()), as no
// JavaScript runs here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventManagerModule.EmittedEvent> emittedEvents = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    synchronized (emittedEvents) {
                        emittedEvents.add(new DeviceEventManagerModule.EmittedEvent(eventName, data));
                    }
                }
            };
    private volatile List<NativeModule> nativeModules = Collections.emptyList();
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile boolean active;

    public ReactContext(Context base) {
        super(base);
    }

    /** The activity last resumed by the host, until it is destroyed; null when there is none. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Only the device event emitter is a JavaScript module here. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }

    /** The instance of that class that the packages made for this context, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /** True from the time the modules are in until the context is destroyed. */
    public boolean hasActiveReactInstance() {
        return active;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /** The events emitted so far through RCTDeviceEventEmitter, oldest first (a copy). */
    public List<DeviceEventManagerModule.EmittedEvent> getEmittedEvents() {
        synchronized (emittedEvents) {
            return new ArrayList<>(emittedEvents);
        }
    }

    /** Called once by ReactInstanceManager with the modules that its packages made. */
    public void initializeWithModules(List<NativeModule> modules) {
        if (active) {
            throw new IllegalStateException("The modules are already in");
        }
        nativeModules = Collections.unmodifiableList(new ArrayList<>(modules));
        active = true;
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    /** Called by ReactInstanceManager when a new context replaces this one. */
    public void destroy() {
        active = false;
        activityEventListeners.clear();
        currentActivity = new WeakReference<>(null);
    }
}
