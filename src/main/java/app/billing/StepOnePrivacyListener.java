/*
 * Opens the privacy policy URL from string resources in whatever app handles ACTION_VIEW for it,
 * after the click animation starts.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.fenrenor.R;
import app.fenrenor.StepOneActivity;

public final class StepOnePrivacyListener implements View.OnClickListener {
    public final StepOneActivity activity;

    public StepOnePrivacyListener(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        String url = activity.getString(R.string.url_to_privacy_policy);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // startActivity throws ActivityNotFoundException when no installed app resolves the
            // intent; the failure is reported with the connection_error toast instead of crashing.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles web links.
            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
