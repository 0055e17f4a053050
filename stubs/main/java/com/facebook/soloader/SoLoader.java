// Stand-in for SoLoader, which loads React Native's native libraries. Those cannot load on a JVM
// and the stand-ins need none, so init loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }
}
