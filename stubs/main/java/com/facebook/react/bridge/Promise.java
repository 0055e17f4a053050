// Stand-in for React Native's Promise (React Native's runtime cannot load on a JVM): how a native
// method settles the JavaScript promise it was given. Whoever plays the JavaScript implements it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);
}
