/* Stand-in for the activity result launcher (obfuscated as ActivityResultRegistry$a). */
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultRegistry$a {
    private final Activity activity;
    private final int requestCode;

    public ActivityResultRegistry$a(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Launches the intent; its result goes to the callback it was registered with. */
    public void n(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }
}
