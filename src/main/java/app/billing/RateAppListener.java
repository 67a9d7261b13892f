/*
 * Rate button of the settings dialog. It opens the app's store listing, built from the package
 * name, closes the dialog and stores isAppRated as true. The flag is written even if the user
 * leaves the store page without rating.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.fenrenor.SettingsActivity;

public final class RateAppListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public RateAppListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.activity.context.getPackageName())));
        this.activity.rateDialog.dismiss();
        // A fresh editor replaces the activity's editor field before the flag is written.
        this.activity.prefsEditor = this.activity.prefs.edit();
        this.activity.prefsEditor.putBoolean("isAppRated", true);
        this.activity.prefsEditor.apply();
    }
}
