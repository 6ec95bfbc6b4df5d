/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, whose push service can't be reached here.
 * The app only asks getInstance().getToken(): the token is a random one made once per process,
 * handed out through the real play-services-tasks Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
