/*
 * Keys 15'' to 17''; 15'' maps to "4", 16'' and 17'' to "4_5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap15To17 extends HashMap<String, String> {
    public WheelSizeMap15To17() {
        put("15''", "4");
        put("16''", "4_5");
        put("17''", "4_5");
    }
}
