/*
 * Decides what a gallery tap does once connectivity is known. The network check runs on the
 * calling thread and its result travels through activity.internetAvailable to a Runnable posted to
 * the UI thread. That Runnable shows the privacy dialog if it has not been shown, opens the
 * gallery picker if image storage access is granted, and otherwise requests that access when
 * privacy was accepted; without internet it shows an error dialog.
 */
package app.billing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import app.fenrenor.R;
import app.fenrenor.StepOneActivity;
import network.NetworkUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class StepOnePermissionRunnable implements Runnable {
    public final StepOneActivity activity;

    public StepOnePermissionRunnable(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.internetAvailable = NetworkUtils.isInternetAvailable();

        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                if (activity.internetAvailable) {

                    /* Control external storage access permissions
                     */
                    int permissionState;
                    // Android 13 and later grant image access through READ_MEDIA_IMAGES, earlier
                    // versions through WRITE_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        permissionState = ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        permissionState = ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.READ_MEDIA_IMAGES);
                    }
                    // privacyShown is set first, and 2 is the code StepOneAgreePrivacyListener
                    // maps to the storage-only request, since the camera is not needed here.
                    if (!activity.privacyShown) {
                        activity.privacyShown = true;
                        StepOneActivity.showPrivacyDialog(activity, 2);
                    } else if (permissionState == PackageManager.PERMISSION_GRANTED) {

                        // When the view holds an image, it is captured as originalBitmap before
                        // the picker opens; with none, the previous value stays.
                        if (activity.carImageView.getDrawable() != null) {
                            activity.originalBitmap =
                                    ((BitmapDrawable)activity.carImageView.getDrawable()).getBitmap();
                            // The bitmap is only added to fenrenor when it is not taking PNG
                            // engine input.
                            if (!activity.fenrenor.usesPngEngineInput) {
                                activity.fenrenor.addBitmap(activity.originalBitmap);
                            }
                        }
                        activity.pickFromGallery();
                    } else {
                        // If privacy is not accepted, the tap ends without a request.
                        if (activity.privacyAccepted) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                ActivityCompat.requestPermissions(activity, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            } else {
                                ActivityCompat.requestPermissions(activity, new String[]{
                                        Manifest.permission.READ_MEDIA_IMAGES}, 2);
                            }
                        }
                    }
                    // Cleared so each tap checks the network again.
                    activity.internetAvailable = false;
                } else {
                    activity.showErrorDialog(
                            activity.getString(R.string.internet_is_not_available_msg));
                }
            }
        });
    }
}
