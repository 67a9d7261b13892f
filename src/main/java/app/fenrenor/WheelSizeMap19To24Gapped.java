/*
 * Keys 19'' to 22'' plus 24'', each "5"; no 23'' key, so that lookup gives null.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap19To24Gapped extends HashMap<String, String> {
    public WheelSizeMap19To24Gapped() {
        put("19''", "5");
        put("20''", "5");
        put("21''", "5");
        put("22''", "5");
        put("24''", "5");
    }
}
