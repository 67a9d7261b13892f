/* Stand-in for the Play Billing purchases-updated listener (obfuscated as h_2). */
package app.measurement.tasks;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;

import java.util.List;

public interface h_2 {
    /** Outcome of a purchase flow; purchases is null unless it succeeded. */
    void a(c_2 billingResult, List<Purchase> purchases);
}
