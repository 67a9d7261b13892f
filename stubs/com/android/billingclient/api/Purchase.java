/* Stand-in for the Play Billing purchase: the purchase's JSON as the billing service sends it. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    final JSONObject json;

    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int a() {
        // The raw JSON state is returned here, while the real Purchase gives pending (2) for a raw
        // 4 and purchased (1) for anything else.
        return json.optInt("purchaseState", 1);
    }

    /** Purchase token. */
    public String b() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
