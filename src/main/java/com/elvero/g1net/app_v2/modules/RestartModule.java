/*
 * Exposes a single restart call to JavaScript that delegates to ReactManager. Unlike the sibling
 * modules, it extends ReactContextBaseJavaModule directly rather than BaseModule.
 */
package com.elvero.g1net.app_v2.modules;

import com.elvero.g1net.app_v2.logic.ReactManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RestartModule extends ReactContextBaseJavaModule {
    public RestartModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "RestartModule";
    }

    @ReactMethod
    public void restart(){
        ReactManager.getInstance().restart();
    }
}
