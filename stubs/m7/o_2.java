// Stand-in for Firebase Storage: UploadTask (a = addOnFailureListener, b = addOnSuccessListener).
package m7;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class o_2 extends s_2 {
    private final s_2.b_2 snapshot;
    private final Exception error;

    o_2(String path, byte[] bytes) {
        s_2.b_2 done = null;
        Exception failure = null;
        try {
            if (FirebaseApp.isOffline()) {
                throw new IOException("Storage service unreachable");
            }
            if (path.isEmpty()) {
                throw new IOException("Cannot upload to the storage root");
            }
            File file = new File(m7.b_2.folder(), path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            done = new s_2.b_2(file, bytes.length);
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        snapshot = done;
        error = failure;
    }

    public o_2 a(final OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    public o_2 b(final OnSuccessListener<? super s_2.b_2> listener) {
        if (snapshot != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot);
                }
            });
        }
        return this;
    }
}
