/*
 * Lookups are by exact key, so "19''" returns null like any other size not listed.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * No 19'' entry: 17, 18 and 20 map to "5".
 */
public final class WheelSizeMapSparse17To20 extends HashMap<String, String> {
    public WheelSizeMapSparse17To20() {
        put("17''", "5");
        put("18''", "5");
        put("20''", "5");
    }
}
