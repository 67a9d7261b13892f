/*
 * Map of sizes to "5", filled at construction. Keys carry two apostrophes, so get("18") finds
 * nothing.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Five consecutive sizes, 16 through 20, all map to "5".
 */
public final class WheelSizeMap16To20 extends HashMap<String, String> {
    public WheelSizeMap16To20() {
        put("16''", "5");
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
    }
}
