/*
 * Three entries, 17'' to 19'', all with value "5".
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap17To19Fifth extends HashMap<String, String> {
    public WheelSizeMap17To19Fifth() {
        put("17''", "5");
        put("18''", "5");
        put("19''", "5");
    }
}
