/*
 * Single entry mapping key 0'' to value "0".
 */
package app.fenrenor;

import java.util.HashMap;

public final class ZeroSizeMap extends HashMap<String, String> {
    public ZeroSizeMap() {
        put("0''", "0");
    }
}
