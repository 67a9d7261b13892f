/*
 * Keys 15'' to 17'' map to "4_5" and 18'' to "5"; same entries as WheelSizeMap15To18Variant.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap15To18Second extends HashMap<String, String> {
    public WheelSizeMap15To18Second() {
        put("15''", "4_5");
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "5");
    }
}
