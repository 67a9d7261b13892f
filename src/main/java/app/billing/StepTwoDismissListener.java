/*
 * Runs on every dismissal of the dialog it is attached to, whether by button, back press or
 * outside touch. It clears the activity's filter-opening and filter-enabled flags.
 */
package app.billing;

import android.content.DialogInterface;

import app.fenrenor.StepTwoActivity;

public final class StepTwoDismissListener implements DialogInterface.OnDismissListener {
    public final StepTwoActivity activity;

    public StepTwoDismissListener(StepTwoActivity stepTwoActivity) {
        this.activity = stepTwoActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.isFilterOpening = false;
        this.activity.filterEnabled = false;
    }
}
