/*
 * Keys 19'', 20'' and 21'' each map to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To21 extends HashMap<String, String> {
    public WheelSizeMap19To21() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
    }
}
