/*
 * Map filled at construction. "21''" and "23''" are absent, so get returns null for them.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Even sizes only: 20, 22 and 24 map to "5".
 */
public final class WheelSizeMapSparse20To24 extends HashMap<String, String> {
    public WheelSizeMapSparse20To24() {
        put("20''", "5");
        put("22''", "5");
        put("24''", "5");
    }
}
