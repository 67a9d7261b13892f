/*
 * Decides what a camera tap does once connectivity is known. run checks the network on whatever
 * thread executes it, stores the answer in activity.internetAvailable, and posts the rest to the
 * UI thread. There the privacy dialog is shown first if it has not been, the photo is taken if
 * camera and storage access are both granted, and otherwise those permissions are requested, but
 * only after privacy was accepted.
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

public final class StepOneCameraRunnable implements Runnable {
    public final StepOneActivity activity;

    public StepOneCameraRunnable(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The result reaches the UI-thread Runnable through this activity field rather than a
        // local variable.
        activity.internetAvailable = NetworkUtils.isInternetAvailable();

        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                if (activity.internetAvailable) {

                    /* Control camera and storage access permissions
                     */
                    final int cameraPermission = ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.CAMERA);
                    int permissionState;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        permissionState = ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        permissionState = ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.READ_MEDIA_IMAGES);
                    }
                    // The flag is set before the dialog opens, so a second run meanwhile goes
                    // straight to the permission checks; the 1 is the code
                    // StepOneAgreePrivacyListener treats as camera plus storage.
                    if (!activity.privacyShown) {
                        activity.privacyShown = true;
                        StepOneActivity.showPrivacyDialog(activity, 1);
                    } else if ((cameraPermission == PackageManager.PERMISSION_GRANTED) &&
                            (permissionState == PackageManager.PERMISSION_GRANTED)) {

                        // With no image on carImageView, originalBitmap keeps its old value and
                        // only takePhoto runs.
                        if (activity.carImageView.getDrawable() != null) {
                            activity.originalBitmap =
                                    ((BitmapDrawable)activity.carImageView.getDrawable()).getBitmap();
                            // The current bitmap is only handed to fenrenor when it is not
                            // taking PNG engine input.
                            if (!activity.fenrenor.usesPngEngineInput) {
                                activity.fenrenor.addBitmap(activity.originalBitmap);
                            }
                        }
                        activity.takePhoto();
                    } else {
                        // If privacyAccepted is false, no request is made and the tap does nothing
                        // more.
                        if (activity.privacyAccepted) {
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
                    }
                    // Cleared after each use so the next tap must check the network again instead
                    // of reusing this result.
                    activity.internetAvailable = false;
                } else {
                    activity.showErrorDialog(activity.getString(R.string.internet_is_not_available_msg));
                }
            }
        });
    }
}
