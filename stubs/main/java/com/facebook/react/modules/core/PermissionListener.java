// Stand-in for React Native's PermissionListener (React Native's runtime cannot load on a JVM):
// hears the result of a permission request; returns true when it is done listening.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
