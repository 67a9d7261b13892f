/*
 * Keys 18'', 19'' and 20'' each map to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap18To20 extends HashMap<String, String> {
    public WheelSizeMap18To20() {
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
    }
}
