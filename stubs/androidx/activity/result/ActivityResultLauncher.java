/* Stand-in for the activity result launcher. */
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultLauncher<I> {
    private final Activity activity;
    private final int requestCode;

    public ActivityResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Launches the intent; its result goes to the callback it was registered with. */
    public void launch(I input) {
        // Casts the input straight to an Intent, unlike AndroidX, which builds the intent through
        // the registered contract.
        activity.startActivityForResult((Intent) input, requestCode);
    }
}
