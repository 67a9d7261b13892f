// Stand-in for Firebase Storage: UploadTask (its snapshot says what was stored where).
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Not a Task here, so only success and failure listeners can be added, unlike Firebase's
 * UploadTask.
 */
public final class UploadTask {
    /**
     * These fields stand in for Firebase's getters such as getBytesTransferred(); Firebase's
     * snapshot has no local file.
     */
    public static class TaskSnapshot {
        public final File file;
        public final long bytesTransferred;

        TaskSnapshot(File file, long bytesTransferred) {
            this.file = file;
            this.bytesTransferred = bytesTransferred;
        }
    }

    private final TaskSnapshot snapshot;
    private final Exception error;

    UploadTask(String path, byte[] bytes) {
        TaskSnapshot done = null;
        Exception failure = null;
        try {
            if (FirebaseApp.isOffline()) {
                throw new IOException("Storage service unreachable");
            }
            if (path.isEmpty()) {
                throw new IOException("Cannot upload to the storage root");
            }
            File file = new File(FirebaseStorage.folder(), path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            done = new TaskSnapshot(file, bytes.length);
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        snapshot = done;
        error = failure;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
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

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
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
