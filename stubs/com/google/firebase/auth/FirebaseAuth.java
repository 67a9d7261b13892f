// Stand-in for Firebase Authentication: FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String uid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Signs in anonymously; the user id is kept for later sign-ins. */
    public synchronized Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (FirebaseApp.isOffline()) {
            source.setException(new java.io.IOException("Sign-in service unreachable"));
        } else {
            if (uid == null) {
                uid = UUID.randomUUID().toString();
            }
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
