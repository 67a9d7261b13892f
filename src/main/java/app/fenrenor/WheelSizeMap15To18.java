/*
 * Keys 15'' to 18'': "4", then "4_5" for 16'' and 17'', then "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap15To18 extends HashMap<String, String> {
    public WheelSizeMap15To18() {
        put("15''", "4");
        put("16''", "4_5");
        put("17''", "4_5");
        put("18''", "5");
    }
}
