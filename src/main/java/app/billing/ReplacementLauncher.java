/*
 * Checks connectivity and stores the result on the step-two activity, then continues on the UI
 * thread. There it either shows the offline message or starts the replacement screen with
 * street-wheel extras and the activity's detection flags. It finishes the step-two activity after
 * the launch.
 */
package app.billing;

import android.content.Intent;

import network.NetworkUtils;
import app.fenrenor.Fenrenor;
import app.fenrenor.R;
import app.fenrenor.ReplacementActivity;
import app.fenrenor.StepTwoActivity;

public final class ReplacementLauncher implements Runnable {
    public final StepTwoActivity activity;

    public ReplacementLauncher(StepTwoActivity stepTwoActivity) {
        this.activity = stepTwoActivity;
    }

    @Override
    public final void run() {
        this.activity.isInternetAvailable = NetworkUtils.isInternetAvailable();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                StepTwoActivity stepTwoActivity = ReplacementLauncher.this.activity;
                // Being offline blocks the launch only when the fenrenor neither uses PNG engine
                // input nor has finished detection; otherwise the screen opens anyway.
                if (!stepTwoActivity.isInternetAvailable) {
                    Fenrenor fenrenor = stepTwoActivity.fenrenor;
                    if (!fenrenor.usesPngEngineInput) {
                        if (!fenrenor.detectionDone) {
                            stepTwoActivity.showMessageDialog(stepTwoActivity.getString(R.string.internet_is_not_available_msg));
                            return;
                        }
                    }
                }
                // The flag is reset once used, so this result does not carry over to a later
                // check.
                stepTwoActivity.isInternetAvailable = false;
                Intent intent = new Intent(ReplacementLauncher.this.activity.appContext, (Class<?>) ReplacementActivity.class);
                // The flags are copied as primitive extras at launch, so later changes on the
                // activity do not reach the new screen.
                intent.putExtra("isReachedFromStepOne", ReplacementLauncher.this.activity.isReachedFromStepOne);
                intent.putExtra("isStreetWheel", true);
                intent.putExtra("rimCompanyName", "Street Wheels");
                // The rim name is the current millisecond time modulo 1000 as a string, from "0"
                // to "999"; for example, 12345 ms gives "345".
                intent.putExtra("rimName", "" + (System.currentTimeMillis() % 1000));
                intent.putExtra("isError", ReplacementLauncher.this.activity.isError);
                intent.putExtra("isSuccessfullyDetected", ReplacementLauncher.this.activity.isSuccessfullyDetected);
                intent.putExtra("isOneWheelDetected", ReplacementLauncher.this.activity.isOneWheelDetected);
                ReplacementLauncher.this.activity.startActivity(intent);
                // Finishing right after startActivity means pressing back on the replacement
                // screen does not return to step two.
                ReplacementLauncher.this.activity.finish();
            }
        });
    }
}
