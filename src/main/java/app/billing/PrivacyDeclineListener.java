/*
 * Decline button of the step-two privacy dialog. It stores both privacy flags as false through the
 * activity's shared editor, clears the activity's accepted flag and dismisses the dialog.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepTwoActivity;

public final class PrivacyDeclineListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public PrivacyDeclineListener(StepTwoActivity stepTwoActivity) {
        this.activity = stepTwoActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        // Writing false for the popped-up key leaves the stored state the same as if the dialog
        // had never been shown.
        this.activity.editor.putBoolean("isPrivacyAlreadyPoppedUp", false);
        this.activity.editor.putBoolean("isUserAgreeToPrivacy", false);
        this.activity.editor.apply();
        this.activity.isPrivacyAccepted = false;
        this.activity.dialog.dismiss();
    }
}
