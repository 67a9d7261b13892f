/*
 * Every size from 19'' through 24'' maps to "5", six entries in all.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To24Variant extends HashMap<String, String> {
    public WheelSizeMap19To24Variant() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
        put("22''", "5");
        put("23''", "5");
        put("24''", "5");
    }
}
