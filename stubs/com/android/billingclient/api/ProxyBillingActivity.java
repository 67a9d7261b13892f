/* Stand-in for the Play Billing proxy activity, standing for the store's purchase screen. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ends the open purchase flow at once: unpaid (user canceled) unless a test queued a sale with
 * BillingService.queuePurchase.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // No purchase screen is shown here, while the real activity opens the store's buy
            // dialog.
            BillingService.finishBuy();
        }
        finish();
    }
}
