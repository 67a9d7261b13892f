/*
 * All three keys, 16'' to 18'', map to the same value "4_5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap16To18Variant extends HashMap<String, String> {
    public WheelSizeMap16To18Variant() {
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "4_5");
    }
}
