/*
 * Records the user's agreement from the privacy dialog, then asks for the permissions the pending
 * action needs. The choice is written to SharedPreferences and mirrored in the activity's
 * privacyShown and privacyAccepted fields, which StepOneCameraRunnable and
 * StepOnePermissionRunnable read on their next run. requestCode 2 selects the gallery set, storage
 * only, and any other value the camera set; the dialog is dismissed last.
 */
package app.billing;

import android.Manifest;
import android.os.Build;
import android.view.View;

import app.fenrenor.StepOneActivity;
import androidx.core.app.ActivityCompat;

public final class StepOneAgreePrivacyListener implements View.OnClickListener {
    public final StepOneActivity activity;
    public final int requestCode;

    public StepOneAgreePrivacyListener(StepOneActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so no result is reported here.
        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putBoolean("isPrivacyAlreadyPoppedUp", true);
        activity.prefsEditor.putBoolean("isUserAgreeToPrivacy", true);
        activity.prefsEditor.apply();
        activity.privacyShown = true;
        activity.privacyAccepted = true;

        /* Request storage access permissions, and camera access too
         * unless requestCode is 2
         */
        if (requestCode == 2) {
            // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for image access in place of
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES}, 2);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES}, 1);
            }
        }

        activity.dialog.dismiss();
    }
}
