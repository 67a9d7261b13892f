// Stand-in for Firebase Storage: FirebaseStorage (a() = getInstance, c() = root reference); objects are kept under <FirebaseApp.dataDir()>/storage.
package m7;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public h_2 c() {
        return new h_2("");
    }

    /** The local folder that holds the stored objects, one file per object path. */
    public static File folder() {
        return new File(FirebaseApp.dataDir(), "storage");
    }
}
