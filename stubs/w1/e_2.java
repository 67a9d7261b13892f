/* Stand-in for the Play Billing acknowledge response listener (obfuscated as w1.e_2). */
package w1;

public interface e_2 {
    /** Called on the main thread with the outcome of the request. */
    void a(com.android.billingclient.api.c_2 billingResult);
}
