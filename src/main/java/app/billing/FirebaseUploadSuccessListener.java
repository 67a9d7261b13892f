package app.billing;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import m7.s_2;

/**
 * Only logs the result. Nothing else reacts to a finished upload.
 */
public final class FirebaseUploadSuccessListener
        implements OnSuccessListener<s_2.b_2> {

    @Override
    public final void onSuccess(s_2.b_2 taskSnapshot) {
        Log.i("info", "Firebase upload success");
    }
}
