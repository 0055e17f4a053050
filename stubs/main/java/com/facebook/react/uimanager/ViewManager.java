// Stand-in for React Native's ViewManager (React Native's runtime cannot load on a JVM): a native
// view type offered to JavaScript. This stand-in renders nothing, and the app offers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
