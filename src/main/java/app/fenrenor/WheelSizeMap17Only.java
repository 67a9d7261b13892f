/*
 * HashMap subclass filled in its constructor. Callers can still add or remove entries.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Single 17'' entry mapped to "5"; other sizes return null.
 */
public final class WheelSizeMap17Only extends HashMap<String, String> {
    public WheelSizeMap17Only() {
        put("17''", "5");
    }
}
