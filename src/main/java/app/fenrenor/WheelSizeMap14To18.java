/*
 * Keys 14'' to 18''; 15'' and 17'' give "4_5", the others "4".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap14To18 extends HashMap<String, String> {
    public WheelSizeMap14To18() {
        put("14''", "4");
        put("15''", "4_5");
        put("16''", "4");
        put("17''", "4_5");
        put("18''", "4");
    }
}
