package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Stand-in for firebase-messaging's FirebaseMessaging (not served by the registry). Without the
 * Firebase Cloud Messaging client there is no registration token: the token task fails.
 */
public class FirebaseMessaging {

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
