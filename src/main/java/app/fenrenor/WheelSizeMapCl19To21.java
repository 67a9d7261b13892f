/*
 * Key 19'' maps to "5", while 20'' and 21'' map to "CL".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMapCl19To21 extends HashMap<String, String> {
    public WheelSizeMapCl19To21() {
        put("19''", "5");
        put("20''", "CL");
        put("21''", "CL");
    }
}
