/*
 * Logs a fixed info-level message when a Firebase Storage upload succeeds; the task snapshot with
 * the upload's details is ignored.
 */
package app.billing;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.UploadTask;

public final class FirebaseUploadSuccessListener
        implements OnSuccessListener<UploadTask.TaskSnapshot> {

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Log.i("info", "Firebase upload success");
    }
}
