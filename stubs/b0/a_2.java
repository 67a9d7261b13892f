/* Stand-in for the AndroidX colour-filter helper (obfuscated as b0.a_2): builds a tint filter. */
package b0;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class a_2 {

    private a_2() {
    }

    /** A filter that paints every opaque pixel in the given colour (SRC_IN tint). */
    public static ColorFilter a(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
