/*
 * Maps 20'' and 21'' to "5", with no other keys.
 */
package app.fenrenor;

import java.util.HashMap;

public final class WheelSizeMap20To21Fourth extends HashMap<String, String> {
    public WheelSizeMap20To21Fourth() {
        put("20''", "5");
        put("21''", "5");
    }
}
