package app.billing;

import android.view.View;

import app.fenrenor.StepOneActivity;

public final class StepOneExitListener implements View.OnClickListener {
    public final StepOneActivity activity;

    public StepOneExitListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        // The fenrenor counters are reset before finishAffinity(), which closes this activity
        // and those below it in the task.
        activity.dialog.dismiss();
        activity.fenrenor.retryCount = 0;
        activity.fenrenor.displayIndex = 0;
        activity.fenrenor.guideShown = false;
        activity.fenrenor.sessionStarted = false;
        activity.finishAffinity();
    }
}
