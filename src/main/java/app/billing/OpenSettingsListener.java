/*
 * Click handler for step three's dialog button. It plays the activity's click animation, closes
 * that activity's dialog, then opens the system details screen for this app.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.fenrenor.StepThreeActivity;

public final class OpenSettingsListener implements View.OnClickListener {
    public final StepThreeActivity activity;

    public OpenSettingsListener(StepThreeActivity stepThreeActivity) {
        this.activity = stepThreeActivity;
    }

    @Override
    public final void onClick(View view) {
        // The permission was refused for good, so the user is sent to this app's details page to
        // grant it there.
        view.startAnimation(this.activity.clickAnimation);
        this.activity.dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details action takes a package: URI, and the app's own package name decides whose
        // page opens.
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        this.activity.startActivity(intent);
    }
}
