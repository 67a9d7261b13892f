/* Stand-in for the Play Billing acknowledge parameters (obfuscated as w1.d). */
package w1;

public final class d {
    /** Purchase token to acknowledge. */
    public String a;
}
