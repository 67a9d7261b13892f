/*
 * HashMap subclass filled at construction. Lookups need keys written like "21''", and any size
 * outside 16 to 21 returns null.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Six consecutive sizes, 16 through 21, all map to "5".
 */
public final class WheelSizeMap16To21 extends HashMap<String, String> {
    public WheelSizeMap16To21() {
        put("16''", "5");
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
    }
}
