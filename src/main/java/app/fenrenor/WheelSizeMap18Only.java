/*
 * One entry: key 18'' with value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap18Only extends HashMap<String, String> {
    public WheelSizeMap18Only() {
        put("18''", "5");
    }
}
