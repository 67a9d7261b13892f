/* Stand-in for the Play Billing SKU details: the product's JSON as the billing service sends it. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        // Nothing is checked here, while the real SkuDetails throws IllegalArgumentException when
        // productId is empty.
        b = new JSONObject(json);
    }

    /** The SKU. */
    public String a() {
        return b.optString("productId");
    }

    /** The SKU type ("inapp" or "subs"). */
    public String b() {
        return b.optString("type");
    }

    /** The package the SKU belongs to, or "" for this app. */
    public String c() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + b;
    }
}
