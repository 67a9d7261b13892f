/* Stand-in for the Play Billing client (obfuscated as com.android.billingclient.api.a_2). */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.measurement.tasks.ConsumeParams;
import app.measurement.tasks.OnSetupFinishedListener;
import app.measurement.tasks.h_2;
import tasks.BillingEventLogger;

/**
 * Connects to the BillingService stand-in, runs requests on worker threads with timeouts, and
 * hands results to the app's listeners on the main thread.
 */
public final class a_2 {
    private static final int DISCONNECTED = 0, CONNECTED = 1, CLOSED = 2;

    /** Library version. */
    public final String b = "5.0.0";
    /** Main-thread handler. */
    public final Handler c = new Handler(Looper.getMainLooper());
    /** Application context. */
    public final Context e;
    /** Billing event log. */
    public final BillingEventLogger f = new BillingEventLogger();
    /** What the connected service supports: i subscriptions, k extra buy params, n offer id tokens,
     * o SKU package names, p multi-item purchases, q product details. */
    public boolean i, k, n, o, p, q;
    /** Client options: l pending purchases, s alternative billing. */
    public boolean l, s;

    private final h_2 purchasesUpdated;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "billing-worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile int state = DISCONNECTED;

    public a_2(Context context, h_2 purchasesUpdated) {
        this.e = context;
        this.purchasesUpdated = purchasesUpdated;
    }

    /** startConnection: the setup listener hears the outcome on the main thread. */
    public void q(final OnSetupFinishedListener listener) {
        if (state == CLOSED) {
            listener.onBillingSetupFinished(d.i);
            return;
        }
        c.post(() -> {
            if (state == CLOSED) {
                listener.onBillingSetupFinished(d.i);
                return;
            }
            state = CONNECTED;
            // Setup always succeeds here without binding to any service, and every feature flag is
            // set, while the real client binds to the Play Store service and sets these flags from
            // what that service supports.
            i = k = n = o = p = q = true;
            listener.onBillingSetupFinished(d.OK);
        });
    }

    /** isReady. */
    public boolean p() {
        return state == CONNECTED;
    }

    /** endConnection: the client can't be used again. */
    public void o() {
        state = CLOSED;
        workers.shutdown();
    }

    /** acknowledgePurchase. */
    public void n(w1.d params, w1.e_2 listener) {
        request(params.a, false, listener);
    }

    /** consumeAsync. */
    public void n(ConsumeParams params, w1.e_2 listener) {
        request(params.a, true, listener);
    }

    private void request(final String token, final boolean consume, final w1.e_2 listener) {
        if (!p()) {
            listener.a(d.i);
        } else if (TextUtils.isEmpty(token)) {
            listener.a(d.result(5, "Invalid purchase token."));
        } else if (v(() -> {
            c_2 result = consume ? BillingService.consume(token) : BillingService.acknowledge(token);
            c.post(() -> listener.a(result));
            return null;
        }, 30000L, () -> listener.a(d.j), r()) == null) {
            listener.a(t());
        }
    }

    /** The handler results are delivered on. */
    public Handler r() {
        return c;
    }

    /** Tells the purchases-updated listener of a failed purchase flow. */
    public void s(c_2 result) {
        deliver(result, null);
    }

    /** Why a request could not be started. */
    public c_2 t() {
        return state == CLOSED ? d.i : d.j;
    }

    /** Runs the task on a worker; if it is not done within the timeout it is canceled and onTimeout
     * runs on the handler. Null when the task can't be started. */
    public Future<?> v(Callable<?> task, long timeoutMillis, final Runnable onTimeout, Handler handler) {
        final Future<?> future;
        try {
            future = workers.submit(task);
        } catch (RuntimeException e) {
            com.google.android.gms.internal.play_billing.zzb.zzk("BillingClient", "Async task throws exception!", e);
            return null;
        }
        if (onTimeout != null) {
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeoutMillis);
        }
        return future;
    }

    /** Hands a purchase flow's outcome to the purchases-updated listener on the main thread. */
    void deliver(final c_2 result, final List<Purchase> purchases) {
        c.post(() -> {
            if (state != CLOSED) {
                purchasesUpdated.a(result, purchases);
            }
        });
    }
}
