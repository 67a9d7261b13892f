package app.fenrenor;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a fixed message, not the exception. Nothing retries the upload.
 */
public final class UploadFailureListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception exception) {
        Log.e("error", "Firebase upload failed");
    }
}
