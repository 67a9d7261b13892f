/* Stand-in for the Play Billing internal immutable list (obfuscated as zzu). */
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public final class zzu {
    private zzu() {
    }

    /** The empty list. */
    public static <E> List<E> zzk() {
        return Collections.emptyList();
    }
}
