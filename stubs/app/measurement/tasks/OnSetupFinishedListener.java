/* Stand-in for the Play Billing client state listener. */
package app.measurement.tasks;

import com.android.billingclient.api.c_2;

public interface OnSetupFinishedListener {
    void onBillingSetupFinished(c_2 billingResult);
}
