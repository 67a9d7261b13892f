package app.billing;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import storage.UploadOperation;

/**
 * Only logs the result. Nothing else reacts to a finished upload.
 */
public final class FirebaseUploadSuccessListener
        implements OnSuccessListener<UploadOperation.Snapshot> {

    @Override
    public final void onSuccess(UploadOperation.Snapshot taskSnapshot) {
        Log.i("info", "Firebase upload success");
    }
}
