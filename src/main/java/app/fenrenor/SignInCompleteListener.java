package app.fenrenor;

import android.util.Log;

import c6.g_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInCompleteListener implements OnCompleteListener<Object> {
    public final StepTwoActivity activity;
    public final boolean openWatchDemo;

    public SignInCompleteListener(StepTwoActivity stepTwoActivity, boolean z) {
        this.activity = stepTwoActivity;
        this.openWatchDemo = z;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // guideFlag is created once and reused on later completions.
            if (this.activity.guideFlag == null) {
                this.activity.guideFlag = g_2.a();
            }
            this.activity.guideFlag.b("Youtube").a(new YoutubeLinkCallback(this));
            return;
        }
        // On failure only a warning is logged, so openWatchDemo has no effect.
        Log.w("STEP 2 Firebase Failed", "signInAnonymously:failure", task.getException());
    }
}
