/*
 * Three keys from 19'' to 21'', every one mapped to "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To21Third extends HashMap<String, String> {
    public WheelSizeMap19To21Third() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
    }
}
