/*
 * Four keys, 17'' through 20'', each mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap17To20 extends HashMap<String, String> {
    public WheelSizeMap17To20() {
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
    }
}
