/*
 * Keys 16'' to 18'' map to "4_5"; 19'' alone maps to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap16To19 extends HashMap<String, String> {
    public WheelSizeMap16To19() {
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "4_5");
        put("19''", "5");
    }
}
