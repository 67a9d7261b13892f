/* Stand-in for the Play Billing purchases query listener. */
package app.measurement.tasks;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(c_2 billingResult, List<Purchase> purchases);
}
