/*
 * Offers a feedback email: a mailto URI with a preset subject and recipient is wrapped in a
 * chooser and launched, with a toast if no email app can handle it.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class StepTwoFeedbackListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public StepTwoFeedbackListener(StepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        Intent send = new Intent(Intent.ACTION_VIEW);
        String uriText = "mailto:?subject=Feedback for Fenrenor App&to=support@mail.example";
        Uri uri = Uri.parse(uriText);
        send.setData(uri);
        // The dialog is dismissed before launching, so it is closed whether or not an email app is
        // found.
        activity.dialog.dismiss();
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.dhmail_email_chooser_txt)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
