// Stand-in for React Native's ActivityEventListener (React Native's runtime cannot load on a JVM):
// hears the activity results and new intents that the React context hands on.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
