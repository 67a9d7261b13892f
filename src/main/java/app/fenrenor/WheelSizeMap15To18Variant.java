/*
 * Four entries: 15'' to 17'' give "4_5", which splits at "_" into "4" and "5"; 18'' gives "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap15To18Variant extends HashMap<String, String> {
    public WheelSizeMap15To18Variant() {
        put("15''", "4_5");
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "5");
    }
}
