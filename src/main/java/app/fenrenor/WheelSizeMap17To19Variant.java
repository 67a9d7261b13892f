/*
 * Keys 17'' to 19'' map to "5"; a lookup for 16'' or 20'' returns null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap17To19Variant extends HashMap<String, String> {
    public WheelSizeMap17To19Variant() {
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
    }
}
