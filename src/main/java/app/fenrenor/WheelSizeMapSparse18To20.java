/*
 * Filled in the constructor. "19''", like every size not listed, returns null from get.
 */
package app.fenrenor;

import java.util.HashMap;

/**
 * No 19'' entry: only 18 and 20 are present, both mapped to "5".
 */
public final class WheelSizeMapSparse18To20 extends HashMap<String, String> {
    public WheelSizeMapSparse18To20() {
        put("18''", "5");
        put("20''", "5");
    }
}
