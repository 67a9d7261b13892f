// Stand-in for Firebase Authentication: FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Signs in anonymously. */
    public synchronized Task<AuthResult> signInAnonymously() {
        // The task is finished before it is returned, whereas Firebase completes it later from the
        // network.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (FirebaseApp.isOffline()) {
            source.setException(new java.io.IOException("Sign-in service unreachable"));
        } else {
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
