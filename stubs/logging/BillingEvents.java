/* Stand-in for the Play Billing event builder: a failed operation's log event. */
package logging;

import com.android.billingclient.api.c_2;
import com.google.android.gms.internal.play_billing.zzfb;

public final class BillingEvents {
    private BillingEvents() {
    }

    /** Event for operation (2 launch flow, 8 SKU query, 9 purchases query) failing for reason with result. */
    public static zzfb create(int reason, int operation, c_2 result) {
        return new zzfb(reason, operation, result.a, result.b);
    }
}
