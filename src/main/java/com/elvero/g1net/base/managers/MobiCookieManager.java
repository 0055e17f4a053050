package com.elvero.g1net.base.managers;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class MobiCookieManager {
    private static volatile MobiCookieManager instance = null;

    // The cookie manager installed as the default cookie handler.
    private CookieManager mCookieManager = null;

    private MobiCookieManager() {
    }

    /**
     * The first call installs this manager as the process-wide default CookieHandler, so later
     * java.net HTTP requests use its store.
     */
    public static MobiCookieManager getInstance() {
        if (instance == null) {
            synchronized (MobiCookieManager.class) {
                if (instance == null) {
                    instance = new MobiCookieManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    /**
     * Creates the cookie manager and installs it as the default cookie handler.
     */
    private void init() {
        mCookieManager = new CookieManager();
        CookieHandler.setDefault(mCookieManager);
    }

    public void setCookie(HttpCookie cookie) {
        // The cookie is stored under a URI built from its domain. A null domain throws
        // NullPointerException, and an invalid URI string throws IllegalArgumentException.
        mCookieManager.getCookieStore().add(URI.create(cookie.getDomain()), cookie);
    }

    /**
     * Clears the cookies held by the cookie manager.
     */
    public void initCookieToView() {
        syncCookieStores(mCookieManager);
    }

    /**
     * Removes all cookies from the given manager's store, if it holds any.
     */
    private void syncCookieStores(CookieManager cookieManager) {
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        // Clears every stored cookie for all domains.
        if (cookies.size() > 0) {
            cookieManager.getCookieStore().removeAll();
        }
    }

}
