/*
 * Four keys, 19'' through 22'', each mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To22 extends HashMap<String, String> {
    public WheelSizeMap19To22() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
        put("22''", "5");
    }
}
