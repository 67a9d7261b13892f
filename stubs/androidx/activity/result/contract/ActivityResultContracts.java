/* Stand-in for ActivityResultContracts: the "start activity for result" contract. */
package androidx.activity.result.contract;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    /**
     * Empty body here, while AndroidX's version builds the intent and parses the result.
     */
    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    }
}
