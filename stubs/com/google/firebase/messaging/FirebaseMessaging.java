package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Stand-in for firebase-messaging's FirebaseMessaging (not served by the registry). Without the Firebase Cloud
 * Messaging client nobody issues a registration token: the token task fails until {@link #setToken} hands it the
 * token FCM would have issued (a test's call stands for FCM).
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static volatile String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The registration token FCM issued to this app instance. */
    public static void setToken(String issued) {
        token = issued;
    }

    public Task<String> getToken() {
        String issued = token;
        return issued != null ? Tasks.forResult(issued) : Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
