/* Stand-in for the Play Billing client's SKU-details-query timeout: answers the listener with a timeout. */
package tasks;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

import app.measurement.tasks.SkuDetailsResponseListener;
import logging.BillingEvents;

public final class SkuDetailsTimeoutTask implements Runnable {
    private final a_2 client;
    private final SkuDetailsResponseListener listener;

    public SkuDetailsTimeoutTask(a_2 client, SkuDetailsResponseListener listener, int kind) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.f.log(BillingEvents.create(24, 8, d.j));
        listener.onSkuDetailsResponse(d.j, null);
    }
}
