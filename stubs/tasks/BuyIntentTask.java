/* Stand-in for the Play Billing client's buy-intent task with extra parameters. */
package tasks;

import android.os.Bundle;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

/** Asks the service to open a purchase flow for the SKU. */
public final class BuyIntentTask implements Callable<Bundle> {
    private final a_2 client;
    private final String sku;
    private final String skuType;

    /**
     * Ignores apiVersion, params and extras, which Play Billing sends to the service.
     */
    public BuyIntentTask(a_2 client, int apiVersion, String sku, String skuType, b_2 params, Bundle extras) {
        this.client = client;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        return BillingService.buyIntent(client, sku, skuType);
    }
}
