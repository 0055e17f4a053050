// Stand-in for Firebase's InstanceIdResult (the instance-id service's tokens come from Google's
// servers, which no machine here reaches): this install's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
