/*
 * Handles the guide screen's exit-dialog button: plays the click animation, clears the activity's
 * exitPending flag and dismisses exitDialog. Both fields are read and written directly on the
 * StartGuideActivity passed to the constructor.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StartGuideActivity;

public final class StartGuideButtonListener implements View.OnClickListener {
    public final StartGuideActivity activity;

    public StartGuideButtonListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.alphaTransparencyClick);

        activity.exitPending = false;
        activity.exitDialog.dismiss();
    }
}
