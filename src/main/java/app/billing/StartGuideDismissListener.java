/*
 * Resets the guide activity's exitPending and skipPressed flags whenever the dialog it is
 * registered on is dismissed, whether by a button or by cancelling.
 */
package app.billing;

import android.content.DialogInterface;

import app.fenrenor.StartGuideActivity;

public final class StartGuideDismissListener implements DialogInterface.OnDismissListener {
    public final StartGuideActivity activity;

    public StartGuideDismissListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.exitPending = false;
        activity.skipPressed = false;
    }
}
