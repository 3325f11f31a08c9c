// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served in an
// android.support form and needing a Firebase project). getInstance() takes no Context, so the
// token is a random UUID kept in a static field for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike the real getToken before one exists.
     */
    public String getToken() {
        return TOKEN;
    }
}
