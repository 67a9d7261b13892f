/*
 * Keys 19'' to 21'' map to "5"; a lookup for 22'' returns null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To21Variant extends HashMap<String, String> {
    public WheelSizeMap19To21Variant() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
    }
}
