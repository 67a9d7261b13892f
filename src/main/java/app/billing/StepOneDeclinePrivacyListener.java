/*
 * Records a refusal from the privacy dialog: both stored privacy flags and their in-memory copies
 * become false, the upload and photo in-progress flags are cleared, and the dialog closes.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepOneActivity;

public final class StepOneDeclinePrivacyListener implements View.OnClickListener {
    public final StepOneActivity activity;

    public StepOneDeclinePrivacyListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putBoolean("isPrivacyAlreadyPoppedUp", false);
        activity.prefsEditor.putBoolean("isUserAgreeToPrivacy", false);
        activity.prefsEditor.apply();
        // With privacyShown false, the next camera or gallery run shows the privacy dialog again.
        activity.privacyShown = false;
        activity.privacyAccepted = false;
        activity.uploadInProgress = false;
        activity.takePhotoInProgress = false;

        activity.dialog.dismiss();
    }
}
