// Stand-in for React Native's PermissionAwareActivity (React Native's runtime cannot load on a
// JVM): an activity that asks for permissions on a module's behalf and tells its listener.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
