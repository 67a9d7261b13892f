/*
 * On dialog dismissal, clears the upload and photo in-progress flags and sets privacyShown from
 * privacyAccepted.
 */
package app.billing;

import android.content.DialogInterface;

import app.fenrenor.StepOneActivity;

public final class StepOneDismissListener implements DialogInterface.OnDismissListener {
    public final StepOneActivity activity;

    public StepOneDismissListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Closing without agreeing sets privacyShown false, so the privacy dialog is shown again
        // next time.
        activity.privacyShown = activity.privacyAccepted;
        activity.uploadInProgress = false;
        activity.takePhotoInProgress = false;
        activity.dialog.dismiss();
    }
}
