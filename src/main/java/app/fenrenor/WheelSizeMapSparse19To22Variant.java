/*
 * Three entries, 19'', 20'' and 22'', each "5"; get("21''") returns null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMapSparse19To22Variant extends HashMap<String, String> {
    public WheelSizeMapSparse19To22Variant() {
        put("19''", "5");
        put("20''", "5");
        put("22''", "5");
    }
}
