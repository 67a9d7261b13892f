/*
 * Six keys, every size from 19'' through 24'' including 23'', each mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To24 extends HashMap<String, String> {
    public WheelSizeMap19To24() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
        put("22''", "5");
        put("23''", "5");
        put("24''", "5");
    }
}
