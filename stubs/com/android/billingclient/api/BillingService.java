/* Stand-in for the Play Store billing service behind the billing client. */
package com.android.billingclient.api;

import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Offers one in-app product, keeps what it sold, and sells only when a test has queued a sale
 * with queuePurchase(sku); otherwise every purchase flow ends unpaid (user canceled).
 */
public final class BillingService {
    /** The one product on sale. */
    public static final String WHEEL_SKU = "get_wheel_from_street";

    private static final List<String> queuedSales = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static a_2 buyer;
    private static String buyerSku;
    private static int orders;

    private BillingService() {
    }

    /** Test hook: the next purchase flow for this SKU ends with a purchased item. */
    public static synchronized void queuePurchase(String sku) {
        queuedSales.add(sku);
    }

    /** Test hook: forgets queued sales, sold items and any open purchase flow. */
    public static synchronized void reset() {
        queuedSales.clear();
        owned.clear();
        buyer = null;
        buyerSku = null;
    }

    /** Details of the known SKUs of this type among the asked ones. */
    public static synchronized List<SkuDetails> details(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            if ("inapp".equals(type) && WHEEL_SKU.equals(sku)) {
                found.add((SkuDetails) parse(true, "{\"productId\":\"" + WHEEL_SKU + "\",\"type\":\"inapp\","
                        + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\","
                        + "\"title\":\"Wheel from street\",\"description\":\"Try a wheel from your own photo\","
                        + "\"skuDetailsToken\":\"details-" + WHEEL_SKU + "\"}"));
            }
        }
        return found;
    }

    /** The items of this type bought and not consumed. */
    public static synchronized List<Purchase> purchases(String type) {
        return "inapp".equals(type) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
    }

    /** Opens a purchase flow of this client for the SKU; the answer carries RESPONSE_CODE and DEBUG_MESSAGE. */
    public static synchronized Bundle buyIntent(a_2 client, String sku, String type) {
        c_2 answer;
        if (details(type, Collections.singletonList(sku)).isEmpty()) {
            answer = d.result(4, "Item is not available for purchase.");
        } else if (find(sku) != null) {
            answer = d.result(7, "Item is already owned.");
        } else {
            buyer = client;
            buyerSku = sku;
            answer = d.OK;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", answer.a);
        bundle.putString("DEBUG_MESSAGE", answer.b);
        return bundle;
    }

    /** Ends the open purchase flow: its client gets the bought item if a sale was queued, else a cancel. */
    static void finishBuy() {
        a_2 client;
        Purchase bought = null;
        synchronized (BillingService.class) {
            client = buyer;
            buyer = null;
            if (client == null) {
                return;
            }
            if (queuedSales.remove(buyerSku)) {
                orders++;
                // A sale here is always in the purchased state (1) and never pending, while the
                // real store can deliver pending purchases.
                bought = (Purchase) parse(false, "{\"orderId\":\"GPA.0000-" + orders + "\",\"productId\":\"" + buyerSku
                        + "\",\"purchaseToken\":\"token-" + orders + "\",\"purchaseState\":1,\"acknowledged\":false}");
                owned.add(bought);
            }
        }
        if (bought == null) {
            client.deliver(d.USER_CANCELED, null);
        } else {
            client.deliver(d.OK, Collections.singletonList(bought));
        }
    }

    /** Marks the bought item acknowledged. */
    public static synchronized c_2 acknowledge(String token) {
        for (Purchase purchase : owned) {
            if (purchase.b().equals(token)) {
                try {
                    purchase.json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return d.OK;
            }
        }
        return d.result(8, "Item is not owned by the user.");
    }

    /** Uses up the bought item, so it can be bought again. */
    public static synchronized c_2 consume(String token) {
        for (Purchase purchase : owned) {
            if (purchase.b().equals(token)) {
                owned.remove(purchase);
                return d.OK;
            }
        }
        return d.result(8, "Item is not owned by the user.");
    }

    private static Purchase find(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.json.optString("productId").equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Object parse(boolean details, String json) {
        try {
            return details ? new SkuDetails(json) : new Purchase(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
