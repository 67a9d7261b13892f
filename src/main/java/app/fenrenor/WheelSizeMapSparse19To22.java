/*
 * Keys 19'', 20'' and 22'' map to "5"; 21'' has no entry.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMapSparse19To22 extends HashMap<String, String> {
    public WheelSizeMapSparse19To22() {
        put("19''", "5");
        put("20''", "5");
        put("22''", "5");
    }
}
