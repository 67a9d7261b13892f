/*
 * Four keys, 16'' through 19'', each mapped to "5"; a get on any other key returns null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap16To19Variant extends HashMap<String, String> {
    public WheelSizeMap16To19Variant() {
        put("16''", "5");
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
    }
}
