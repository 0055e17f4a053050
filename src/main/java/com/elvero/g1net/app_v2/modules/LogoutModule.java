/*
 * Lets JavaScript clear the stored login through LoginManager and read the current login token
 * from UserDataManager, with both methods answering through promises.
 */
package com.elvero.g1net.app_v2.modules;

import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.base.managers.UserDataManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public class LogoutModule extends BaseModule {

    public LogoutModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "LogoutModule";
    }

    @ReactMethod
    public void clearLoginData(Promise promise){
        ReactApplicationContext context = getReactApplicationContext();

        LoginManager.getInstance().logout(context);
        // Resolves with null only after logout returns, so JS can await the cleanup before
        // continuing.
        promise.resolve(null);
    }

    @ReactMethod
    public void getLoginTokenPromise(Promise promise){
        promise.resolve(UserDataManager.getInstance().getLoginToken());
    }
}
