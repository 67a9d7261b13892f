/* Stand-in for the Play Billing internal log event (obfuscated as zzfb). */
package com.google.android.gms.internal.play_billing;

public final class zzfb {
    public final int reason;
    public final int operation;
    public final int responseCode;
    public final String debugMessage;

    public zzfb(int reason, int operation, int responseCode, String debugMessage) {
        this.reason = reason;
        this.operation = operation;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "operation " + operation + " failed (reason " + reason + "): " + responseCode + " " + debugMessage;
    }
}
