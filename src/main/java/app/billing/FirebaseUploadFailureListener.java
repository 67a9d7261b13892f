/*
 * Logs a fixed error message when a Firebase task fails; the exception itself is not logged.
 */
package app.billing;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class FirebaseUploadFailureListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception exception) {
        Log.e("error", "Firebase upload failed");
    }
}
