/* Stand-in for the Play Billing client's SKU details query task. */
package query;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.measurement.tasks.SkuDetailsResponseListener;

/** Asks the service for the SKUs' details and answers the listener on the client's handler. */
public final class QueryTask implements Callable<Object> {
    private final a_2 client;
    private final String skuType;
    private final List<String> skus;
    private final SkuDetailsResponseListener listener;

    public QueryTask(a_2 client, String skuType, ArrayList<String> skus, SkuDetailsResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = new ArrayList<>(skus);
        this.listener = listener;
    }

    @Override
    public Object call() {
        final List<SkuDetails> details = BillingService.details(skuType, skus);
        // Always answers OK here, while Play Billing passes on the response code the service
        // returns.
        client.r().post(() -> listener.onSkuDetailsResponse(d.OK, details));
        return null;
    }
}
