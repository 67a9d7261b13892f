/*
 * Reacts to a finished Firebase auth task for StepTwoActivity. On success it reads the "Youtube"
 * database node once and hands the result to a YoutubeLinkCallback, which receives this listener
 * and so reaches its activity and openWatchDemo flag; on failure it only logs a warning with the
 * task's exception.
 */
package app.fenrenor;

import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public final class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final StepTwoActivity activity;
    public final boolean openWatchDemo;

    public SignInCompleteListener(StepTwoActivity stepTwoActivity, boolean openWatchDemo) {
        this.activity = stepTwoActivity;
        this.openWatchDemo = openWatchDemo;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The database is created once and reused on later completions.
            if (this.activity.database == null) {
                this.activity.database = FirebaseDatabase.getInstance();
            }
            // A single-value read delivers one snapshot and then detaches, so later changes to the
            // node are not seen.
            this.activity.database.getReference("Youtube").addListenerForSingleValueEvent(new YoutubeLinkCallback(this));
            return;
        }
        Log.w("STEP 2 Firebase Failed", "signInAnonymously:failure", task.getException());
    }
}
