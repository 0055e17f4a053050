package com.elvero.g1net.app_v2.utils;

import android.app.Application;

/**
 * Keeps the running Application, so code without a context of its own (managers, modules, the
 * React host) can reach it. MainApplication sets it first thing in onCreate.
 */
public class ApplicationHolder {
    private static volatile Application mApplication;

    private ApplicationHolder() {
    }

    public static void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * Null until MainApplication.onCreate has run.
     */
    public static Application getApplication() {
        return mApplication;
    }
}
