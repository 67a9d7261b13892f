/*
 * Map filled at construction. Its keys copy the catalogue's size form, such as "19''", for
 * exact-match lookups.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Five consecutive sizes, 17 through 21, all map to "5".
 */
public final class WheelSizeMap17To21 extends HashMap<String, String> {
    public WheelSizeMap17To21() {
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
    }
}
