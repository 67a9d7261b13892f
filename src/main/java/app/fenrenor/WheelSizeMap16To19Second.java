/*
 * Every key from 16'' to 19'' maps to "5", four entries in all.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap16To19Second extends HashMap<String, String> {
    public WheelSizeMap16To19Second() {
        put("16''", "5");
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
    }
}
