/*
 * Keys 17'', 18'' and 19'' each map to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap17To19 extends HashMap<String, String> {
    public WheelSizeMap17To19() {
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
    }
}
