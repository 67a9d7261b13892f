/*
 * Keys 18'' to 20'' map to "5"; any other key looks up as null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap18To20Variant extends HashMap<String, String> {
    public WheelSizeMap18To20Variant() {
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
    }
}
