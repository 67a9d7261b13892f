package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import network.NetworkUtils;
import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public PrivacyPolicyClickListener(StepTwoActivity stepTwoActivity) {
        this.activity = stepTwoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        // Each click starts a new thread for the connectivity check; the result is applied on the
        // UI thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                PrivacyPolicyClickListener.this.activity.isInternetAvailable = NetworkUtils.isInternetAvailable();
                PrivacyPolicyClickListener.this.activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        StepTwoActivity stepTwoActivity = PrivacyPolicyClickListener.this.activity;
                        // When offline, only the error dialog appears and the policy URL is not
                        // opened.
                        if (!stepTwoActivity.isInternetAvailable) {
                            stepTwoActivity.showMessageDialog(stepTwoActivity.getString(R.string.internet_is_not_available_msg));
                            return;
                        }
                        // The flag is reset so a later check starts from false.
                        stepTwoActivity.isInternetAvailable = false;
                        // The policy address comes from a string resource.
                        String string = stepTwoActivity.getString(R.string.url_to_privacy_policy);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(string));
                        PrivacyPolicyClickListener.this.activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
