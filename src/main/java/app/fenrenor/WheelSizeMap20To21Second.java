/*
 * Holds keys 20'' and 21'', each with value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20To21Second extends HashMap<String, String> {
    public WheelSizeMap20To21Second() {
        put("20''", "5");
        put("21''", "5");
    }
}
