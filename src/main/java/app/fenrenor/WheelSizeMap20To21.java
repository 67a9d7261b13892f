/*
 * Two entries, 20'' and 21'', both mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20To21 extends HashMap<String, String> {
    public WheelSizeMap20To21() {
        put("20''", "5");
        put("21''", "5");
    }
}
