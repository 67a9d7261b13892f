/*
 * Click handler for the start guide's exit dialog. It plays the activity's click animation on the
 * pressed view, dismisses the dialog, then finishes the activity and removes its task.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StartGuideActivity;

public final class ExitGuideListener implements View.OnClickListener {
    public final StartGuideActivity activity;

    public ExitGuideListener(StartGuideActivity startGuideActivity) {
        this.activity = startGuideActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.alphaTransparencyClick);
        this.activity.exitDialog.dismiss();
        this.activity.finishAndRemoveTask();
    }
}
