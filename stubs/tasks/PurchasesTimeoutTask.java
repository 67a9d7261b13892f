/* Stand-in for the Play Billing client's purchases-query timeout: answers the listener with a timeout. */
package tasks;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;
import com.google.android.gms.internal.play_billing.zzu;

import app.measurement.tasks.PurchasesResponseListener;
import logging.BillingEvents;

public final class PurchasesTimeoutTask implements Runnable {
    private final a_2 client;
    private final PurchasesResponseListener listener;

    public PurchasesTimeoutTask(a_2 client, PurchasesResponseListener listener, int kind) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.f.log(BillingEvents.create(24, 9, d.j));
        listener.onQueryPurchasesResponse(d.j, zzu.zzk());
    }
}
