/*
 * Closes the StepTwo activity's dialog after starting the click animation; no flags or preferences
 * change.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepTwoActivity;

public final class StepTwoCloseListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public StepTwoCloseListener(StepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        activity.dialog.dismiss();
    }
}
