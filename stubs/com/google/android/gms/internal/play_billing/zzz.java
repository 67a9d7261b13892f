/* Stand-in for the Play Billing internal iterable helpers (obfuscated as zzz). */
package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

public final class zzz {
    private zzz() {
    }

    /** The first item, or the fallback when there is none. */
    public static <T> T zza(Iterable<? extends T> items, T fallback) {
        Iterator<? extends T> iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : fallback;
    }
}
