/*
 * One entry: key 20'' with value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20Only extends HashMap<String, String> {
    public WheelSizeMap20Only() {
        put("20''", "5");
    }
}
