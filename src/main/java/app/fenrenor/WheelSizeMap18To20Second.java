/*
 * Three keys from 18'' to 20'', every one mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap18To20Second extends HashMap<String, String> {
    public WheelSizeMap18To20Second() {
        put("18''", "5");
        put("19''", "5");
        put("20''", "5");
    }
}
