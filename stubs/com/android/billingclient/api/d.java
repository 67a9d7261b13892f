/* Stand-in for the Play Billing client's fixed results (obfuscated as com.android.billingclient.api.d). */
package com.android.billingclient.api;

public final class d {
    public static final c_2 OK = result(0, "");
    public static final c_2 USER_CANCELED = result(1, "The purchase was canceled.");
    public static final c_2 d = result(5, "Invalid SKU type.");
    public static final c_2 e = result(5, "Invalid product type.");
    public static final c_2 f = result(-2, "Client does not support extra params.");
    public static final c_2 i = result(-1, "Service connection is disconnected.");
    public static final c_2 j = result(-3, "Timeout communicating with service.");
    public static final c_2 k = result(-2, "Client does not support subscriptions.");
    public static final c_2 l = result(-2, "Client does not support multi-item purchases.");
    public static final c_2 m = result(-2, "Client does not support offer_id_token.");
    public static final c_2 n = result(-2, "Client does not support ProductDetails.");

    private d() {
    }

    static c_2 result(int code, String message) {
        c_2 result = new c_2();
        result.a = code;
        result.b = message;
        return result;
    }
}
