/*
 * Cancels the wheel size dialog by setting wheelSizeCode to "0", in contrast to the "1,<size>"
 * form StepThreeConfirmListener writes, then dismissing the dialog.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepThreeActivity;

public final class StepThreeCancelListener implements View.OnClickListener {
    public final StepThreeActivity activity;

    public StepThreeCancelListener(StepThreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        activity.wheelSizeCode = "0";
        activity.dialog.dismiss();
    }
}
