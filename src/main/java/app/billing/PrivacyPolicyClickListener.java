/*
 * Opens the privacy policy page from the step-two screen. A click starts a background thread that
 * checks connectivity and stores the result on the activity. It then moves back to the UI thread
 * to either show an offline message or launch a view intent for the policy URL string resource.
 * When no app can open the link, a connection-error toast appears instead.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import network.NetworkUtils;
import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public PrivacyPolicyClickListener(StepTwoActivity stepTwoActivity) {
        this.activity = stepTwoActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        // Each click spawns a new thread, so rapid clicks run several checks that all write the
        // same activity field.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PrivacyPolicyClickListener.this.activity.isInternetAvailable = NetworkUtils.isInternetAvailable();
                // Dialogs, intents and toasts must be handled on the main thread, so the check
                // result is acted on inside a runnable posted there.
                PrivacyPolicyClickListener.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        StepTwoActivity stepTwoActivity = PrivacyPolicyClickListener.this.activity;
                        if (!stepTwoActivity.isInternetAvailable) {
                            stepTwoActivity.showMessageDialog(stepTwoActivity.getString(R.string.internet_is_not_available_msg));
                            return;
                        }
                        // The flag is reset once used, so a true result is not left on the
                        // activity for later code to read.
                        stepTwoActivity.isInternetAvailable = false;
                        String string = stepTwoActivity.getString(R.string.url_to_privacy_policy);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(string));
                        try {
                            PrivacyPolicyClickListener.this.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app handles web links.
                            Toast.makeText(stepTwoActivity, stepTwoActivity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
