/* Stand-in for the Play Billing flow parameters (obfuscated as com.android.billingclient.api.b_2). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    /** Whether the first SKU names a package of its own. */
    public boolean a;
    /** Obfuscated account id. */
    public String b;
    /** Obfuscated profile id. */
    public String c;
    /** Subscription update parameters. */
    public b_3 d;
    /** Product details parameters (newer API). */
    public List<a_2> e;
    /** The SKUs to buy. */
    public ArrayList<SkuDetails> f;
    /** Whether the offer is personalized. */
    public boolean g;

    /** Parameters of one product (newer API); the app never builds one. */
    public static final class a_2 {
    }

    /** Subscription update parameters: a old purchase token, b original external transaction id, c and d proration modes. */
    public static final class b_3 {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
