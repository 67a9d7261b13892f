/*
 * Two entries, 19'' and 20'', each with value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To20 extends HashMap<String, String> {
    public WheelSizeMap19To20() {
        put("19''", "5");
        put("20''", "5");
    }
}
