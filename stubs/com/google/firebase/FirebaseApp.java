// Stand-in for Firebase core: FirebaseApp (the running app's context and the local folder where the stand-in services keep their data).
package com.google.firebase;

import android.content.Context;

import java.io.File;

public final class FirebaseApp {
    private FirebaseApp() {
    }

    /** The running application, as the platform knows it (no init call is needed). */
    public static Context getApplicationContext() {
        try {
            // Static here and read from the platform, unlike Firebase, where it belongs to an
            // initialized FirebaseApp instance.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** System property fenrenor.firebase.dir, else <app files dir>/firebase. */
    public static File dataDir() {
        String dir = System.getProperty("fenrenor.firebase.dir");
        if (dir == null) {
            Context context = getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("No running app and no fenrenor.firebase.dir");
            }
            dir = new File(context.getFilesDir(), "firebase").getPath();
        }
        File folder = new File(dir);
        folder.mkdirs();
        return folder;
    }

    /** System property fenrenor.firebase.offline=true makes the services unreachable. */
    public static boolean isOffline() {
        return Boolean.getBoolean("fenrenor.firebase.offline");
    }
}
