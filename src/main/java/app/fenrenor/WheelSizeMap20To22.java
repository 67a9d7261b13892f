/*
 * HashMap subclass filled at construction. Its keys use the same "20''" form as the catalogue's
 * size strings.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Sizes 20 to 22 map to "5"; other sizes return null.
 */
public final class WheelSizeMap20To22 extends HashMap<String, String> {
    public WheelSizeMap20To22() {
        put("20''", "5");
        put("21''", "5");
        put("22''", "5");
    }
}
