/*
 * Handles a StepOne dialog's cancel button: plays the click animation, clears the activity's
 * exitPending flag and dismisses the activity's dialog.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepOneActivity;

public final class StepOneCancelListener implements View.OnClickListener {
    public final StepOneActivity activity;

    public StepOneCancelListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        activity.exitPending = false;
        activity.dialog.dismiss();
    }
}
