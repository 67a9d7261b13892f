/*
 * Callback whose only effect is one info line under the "SAM Debug" tag, printing two fields of
 * the result it gets. Nothing is stored or retried.
 */
package app.fenrenor;

import android.util.Log;

import com.android.billingclient.api.c_2;

/**
 * Hears whether the purchased wheel was acknowledged; the purchase itself is already recorded by
 * StepTwoActivity, so this only logs the outcome.
 */
public final class PurchaseAcknowledgeListener implements w1.e_2 {

    @Override
    public final void a(c_2 billingResult) {
        Log.i("SAM Debug", "Acknowledge purchase response: " + billingResult.a + " " + billingResult.b);
    }
}
