/*
 * Whenever its dialog is dismissed, clears the activity's upload, photo and next in-progress
 * flags, leaving the privacy state untouched, unlike StepOneDismissListener.
 */
package app.billing;

import android.content.DialogInterface;

import app.fenrenor.StepOneActivity;

public final class StepOneResetDismissListener implements DialogInterface.OnDismissListener {
    public final StepOneActivity activity;

    public StepOneResetDismissListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.uploadInProgress = false;
        activity.takePhotoInProgress = false;
        activity.nextInProgress = false;
    }
}
