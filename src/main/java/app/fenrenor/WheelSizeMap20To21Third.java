/*
 * Two keys, 20'' and 21'', sharing the value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20To21Third extends HashMap<String, String> {
    public WheelSizeMap20To21Third() {
        put("20''", "5");
        put("21''", "5");
    }
}
