/* Stand-in for the Play Billing internal log and bundle helpers (obfuscated as zzb). */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class zzb {
    private zzb() {
    }

    /** Logs a warning. */
    public static void zzj(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs a warning with its cause. */
    public static void zzk(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    /** The RESPONSE_CODE of a service answer; 6 (error) when there is no answer. */
    public static int zzb(Bundle bundle, String tag) {
        if (bundle == null) {
            zzj(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    /** The DEBUG_MESSAGE of a service answer, or "". */
    public static String zzf(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
