/* Stand-in for the Play Billing client's request task (buy intent or purchases query). */
package tasks;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

import java.util.List;
import java.util.concurrent.Callable;

import app.measurement.tasks.PurchasesResponseListener;

/**
 * Kind 1 asks the service for a buy intent (first = SKU, second = SKU type); kind 2 queries the
 * owned purchases (first = SKU type, second = listener, answered on the client's handler).
 */
public final class BillingRequestTask implements Callable<Object> {
    private final a_2 client;
    private final String first;
    private final Object second;
    private final int kind;

    public BillingRequestTask(a_2 client, String skuType, PurchasesResponseListener listener, int kind) {
        this.client = client;
        this.first = skuType;
        this.second = listener;
        this.kind = kind;
    }

    public BillingRequestTask(a_2 client, String sku, String skuType, int kind) {
        this.client = client;
        this.first = sku;
        this.second = skuType;
        this.kind = kind;
    }

    @Override
    public Object call() {
        if (kind == 1) {
            return BillingService.buyIntent(client, first, (String) second);
        }
        final List<Purchase> purchases = BillingService.purchases(first);
        final PurchasesResponseListener listener = (PurchasesResponseListener) second;
        // Always answers OK here, while Play Billing passes on the service's response code.
        client.r().post(() -> listener.onQueryPurchasesResponse(d.OK, purchases));
        return null;
    }
}
