/*
 * Filled at construction. Lookups match keys exactly, so "17" without the apostrophes returns
 * null.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * Only 17 and 18 are present, and both map to "5".
 */
public final class WheelSizeMap17To18 extends HashMap<String, String> {
    public WheelSizeMap17To18() {
        put("17''", "5");
        put("18''", "5");
    }
}
