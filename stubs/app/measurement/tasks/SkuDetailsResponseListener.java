/* Stand-in for the Play Billing SKU details query listener. */
package app.measurement.tasks;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(c_2 billingResult, List<SkuDetails> skuDetailsList);
}
