/*
 * Logs a fixed error line when a Firebase Storage upload fails, ignoring the exception details.
 */
package app.fenrenor;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class UploadFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        Log.e("error","Firebase upload failed");
    }
}
