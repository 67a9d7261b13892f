/*
 * Each new instance is a separate, changeable map holding this one entry.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Single 19'' entry mapped to "5"; other sizes return null.
 */
public final class WheelSizeMap19Only extends HashMap<String, String> {
    public WheelSizeMap19Only() {
        put("19''", "5");
    }
}
