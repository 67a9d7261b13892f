/*
 * Two entries, 18'' and 19'', both mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap18To19 extends HashMap<String, String> {
    public WheelSizeMap18To19() {
        put("18''", "5");
        put("19''", "5");
    }
}
