/*
 * Keys 14'' to 19'': "4" for 14'' and 15'', "4_5" for 16'' to 18'', "5" for 19''.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap14To19 extends HashMap<String, String> {
    public WheelSizeMap14To19() {
        put("14''", "4");
        put("15''", "4");
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "4_5");
        put("19''", "5");
    }
}
