/* Stand-in for androidx.recyclerview.widget.GridLayoutManager: a list with items side by side,
 * three to a row when the screen is at least 600 dp wide, two otherwise. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.Configuration;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context) {
        super(context);
        Configuration config = context.getResources().getConfiguration();
        // Chooses the span from screen width, while AndroidX's GridLayoutManager takes the span
        // count as a constructor argument.
        spanCount = config.screenWidthDp >= 600 ? 3 : 2;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
