// Stand-in for Firebase Realtime Database: DatabaseReference.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final Repo repo;
    private final Path path;

    DatabaseReference(Repo repo, Path path) {
        this.repo = repo;
        this.path = path;
    }

    /** Reads the value once; the listener runs on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                try {
                    value = repo.read(path);
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                    return;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** Runs the transaction now on the calling thread (getReference has already refused bad keys). */
    public void runTransaction(Transaction.Handler handler) {
        // Calls doTransaction once, and onComplete on this thread, before returning; Firebase runs
        // transactions in the background and may call doTransaction several times.
        repo.transaction(path, handler);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
