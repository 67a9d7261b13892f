/*
 * Opens the app's store listing, built from its own package name, then dismisses the dialog and
 * stores isAppRated as true.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.fenrenor.StepTwoActivity;

public final class StepTwoRateListener implements View.OnClickListener {
    public final StepTwoActivity activity;

    public StepTwoRateListener(StepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                + activity.appContext.getPackageName())));
        activity.dialog.dismiss();
        // The flag is saved once the listing is launched, whether or not the user actually rates
        // the app.
        activity.editor.putBoolean("isAppRated", true);
        activity.editor.apply();
    }
}
