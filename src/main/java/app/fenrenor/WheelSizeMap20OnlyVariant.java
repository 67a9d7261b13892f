/*
 * Single entry mapping 20'' to "5"; other keys look up as null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20OnlyVariant extends HashMap<String, String> {
    public WheelSizeMap20OnlyVariant() {
        put("20''", "5");
    }
}
