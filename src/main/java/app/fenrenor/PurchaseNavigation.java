/*
 * Static-only helper with a private constructor. Its back handler writes one info log line and
 * changes no state.
 */
package app.fenrenor;

import android.util.Log;

/**
 * Back navigation of the purchase screen. It only records the back press: closing the screen, with
 * result 105, is left to PurchaseActivity.
 */
public final class PurchaseNavigation {

    private PurchaseNavigation() {
    }

    public static void onBackPressed() {
        Log.i("PurchaseActivity", "Back pressed on the purchase screen");
    }
}
