/* Stand-in for the Play Billing event logger: writes the events to the log. */
package tasks;

import android.util.Log;

import com.google.android.gms.internal.play_billing.zzfb;

public final class BillingEventLogger {
    public void log(zzfb event) {
        Log.w("BillingClient", event.toString());
    }
}
