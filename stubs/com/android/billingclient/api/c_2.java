/* Stand-in for the Play Billing result (obfuscated as com.android.billingclient.api.c_2): response code and debug message. */
package com.android.billingclient.api;

public final class c_2 {
    /** Response code: 0 OK, 1 user canceled, 4 item unavailable, 5 developer error, 6 error, 7 already owned, 8 not owned, -1 disconnected, -2 feature not supported, -3 timeout. */
    public int a;
    /** Debug message. */
    public String b;
}
