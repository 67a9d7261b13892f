/*
 * No-thanks button of the settings rating dialog. It plays the click animation and dismisses the
 * dialog without writing any preference.
 */
package app.billing;

import android.view.View;

import app.fenrenor.SettingsActivity;

public final class SettingsDismissListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsDismissListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        this.activity.rateDialog.dismiss();
    }
}
