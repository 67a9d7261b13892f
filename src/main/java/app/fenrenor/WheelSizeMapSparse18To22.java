/*
 * Map filled at construction. Odd sizes such as "19''" and "21''" return null from get.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Even sizes only: 18, 20 and 22 map to "5".
 */
public final class WheelSizeMapSparse18To22 extends HashMap<String, String> {
    public WheelSizeMapSparse18To22() {
        put("18''", "5");
        put("20''", "5");
        put("22''", "5");
    }
}
