/*
 * Accept button of the step-two privacy dialog. It records in shared preferences that the dialog
 * was shown and accepted, and mirrors that in the activity's flag. It then requests the runtime
 * permissions chosen by the caller's request code and closes the dialog.
 */
package app.billing;

import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import app.fenrenor.StepTwoActivity;

public final class PrivacyAgreeListener implements View.OnClickListener {
    public final StepTwoActivity activity;
    public final int requestCode;

    public PrivacyAgreeListener(StepTwoActivity stepTwoActivity, int requestCode) {
        this.activity = stepTwoActivity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        SharedPreferences.Editor edit = this.activity.prefs.edit();
        edit.putBoolean("isPrivacyAlreadyPoppedUp", true);
        edit.putBoolean("isUserAgreeToPrivacy", true);
        edit.apply();
        // This reads back the key just written, and apply() updates the in-memory preferences at
        // once, so the flag becomes true.
        this.activity.isPrivacyAccepted = this.activity.prefs.getBoolean("isPrivacyAlreadyPoppedUp", false);
        // From Android 13 (TIRAMISU) on, image read access is requested instead of the legacy
        // external-storage write permission.
        String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Code 2 asks for storage only. Any other value asks for camera plus storage and is
        // reported back as code 1; for example, a requestCode of 5 still yields result code 1.
        if (this.requestCode == 2) {
            ActivityCompat.requestPermissions(this.activity, new String[]{storagePermission}, 2);
        } else {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA, storagePermission}, 1);
        }
        this.activity.dialog.dismiss();
    }
}
