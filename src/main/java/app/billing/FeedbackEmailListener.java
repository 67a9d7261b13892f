/*
 * Handles the feedback choice in the settings rating dialog. It closes the dialog and offers,
 * through a chooser, an email composer prefilled with a subject and recipient. When no app can
 * take the intent, a short toast says no email client is installed.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.fenrenor.R;
import app.fenrenor.SettingsActivity;

public final class FeedbackEmailListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public FeedbackEmailListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:?subject=Feedback for Sample App&to=feedback@sample.example"));
        // The dialog is dismissed before the launch, so it closes even when the launch fails and
        // the toast shows.
        this.activity.rateDialog.dismiss();
        try {
            this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.dhmail_email_chooser_txt)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, this.activity.getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
