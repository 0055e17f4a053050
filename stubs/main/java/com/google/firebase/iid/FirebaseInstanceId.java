// Stand-in for Firebase's FirebaseInstanceId. Its tokens come from Google's servers, which no
// machine here reaches, so this one issues them itself: one random token per sender and scope, the
// same on later calls.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    /** The app's own sender and scope, whose token getInstanceId() reports. */
    private static final String DEFAULT_SENDER = "*";
    private static final String DEFAULT_SCOPE = "FCM";
    private static FirebaseInstanceId instance;

    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** This install's token for that sender and scope; the same one on every call. */
    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return tokenFor(senderId, scope);
    }

    /** A completed task with the app's own token. */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = tokenFor(DEFAULT_SENDER, DEFAULT_SCOPE);
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String tokenFor(String senderId, String scope) {
        String key = senderId + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
