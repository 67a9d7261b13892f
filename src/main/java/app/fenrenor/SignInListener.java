/*
 * Handles the result of anonymous Firebase sign-in for StepOneActivity. On success it creates the
 * activity's database handle if it has none and reads the Version node. It reads the Youtube node
 * only when no link is cached. On failure it shows the no-internet dialog. launchAfterLoad is
 * passed on to VersionListener, which decides from it whether to route onward once the version
 * arrives.
 */
package app.fenrenor;

import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public final class SignInListener implements OnCompleteListener<AuthResult> {

    public final StepOneActivity activity;

    public final boolean launchAfterLoad;

    SignInListener(StepOneActivity activity, boolean launchAfterLoad) {
        this.activity = activity;
        this.launchAfterLoad = launchAfterLoad;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Sign in success, load the remote values
            Log.d(activity.logTag, "signInAnonymously:success");
            if(activity.database == null) {
                activity.database = FirebaseDatabase.getInstance();
            }
            // Get version from firebase
            activity.database.getReference("Version").addListenerForSingleValueEvent(new VersionListener(this));
            // Get youtube URL from firebase
            if (activity.youtubeUrl == null) {
                // A link cached in preferences by an earlier run skips this read entirely.
                activity.database.getReference("Youtube").addListenerForSingleValueEvent(new YoutubeListener(this));
            }
        } else {
            // If sign-in fails, display a message to the user.
            Log.w(activity.logTag, "signInAnonymously:failure", task.getException());
            activity.showErrorDialog(activity.getString(R.string.internet_is_not_available_msg));
            // firstCreated stays true, so the remote load still counts as pending; VersionListener
            // clears it once a version arrives.
            activity.firstCreated = true;
        }
    }
}
