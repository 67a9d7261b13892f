/*
 * Keys 16'' to 18'' map to "4", "4_5" and "5" in turn.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap16To18 extends HashMap<String, String> {
    public WheelSizeMap16To18() {
        put("16''", "4");
        put("17''", "4_5");
        put("18''", "5");
    }
}
