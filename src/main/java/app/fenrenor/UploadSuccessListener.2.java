package app.fenrenor;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import m7.s_2;

/**
 * Logs the success only. The caller is not told the outcome.
 */
public final class UploadSuccessListener implements OnSuccessListener<s_2.b_2> {

    @Override
    public final void onSuccess(s_2.b_2 taskSnapshot) {
        Log.i("info", "Firebase upload success");
    }
}
