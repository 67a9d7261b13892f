/*
 * Keys 20'' and 21'' both give "5" on lookup.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20To21Variant extends HashMap<String, String> {
    public WheelSizeMap20To21Variant() {
        put("20''", "5");
        put("21''", "5");
    }
}
