/*
 * Logs a fixed info line when a Firebase Storage upload finishes; the task snapshot is not read.
 */
package app.fenrenor;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.UploadTask;

public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    @Override
    public final void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Log.i("info", "Firebase upload success");
    }
}
