// Stand-in for Firebase Realtime Database: DatabaseReference (a(listener) = addListenerForSingleValueEvent; fields a = repo, b = path).
package c6;

import android.os.Handler;
import android.os.Looper;

import h6.Repo;
import h6.i_2;

public class e_2 {
    public final Repo a;
    public final i_2 b;

    public e_2(Repo repo, i_2 path) {
        this.a = repo;
        this.b = path;
    }

    /** Reads the value once; the listener runs on the main looper (d with the snapshot, b when the read fails). */
    public void a(final q listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                try {
                    value = a.read(b);
                } catch (Exception e) {
                    listener.b();
                    return;
                }
                listener.d(new a_2(b.key(), value));
            }
        });
    }

    @Override
    public String toString() {
        return b.toString();
    }
}
