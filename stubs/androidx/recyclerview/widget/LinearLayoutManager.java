/* Stand-in for androidx.recyclerview.widget.LinearLayoutManager: one item per row, and which item
 * views are in the visible part of the list. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.l_2 {

    public LinearLayoutManager(Context context) {
    }

    @Override
    int spanCount() {
        return 1;
    }

    /**
     * First item view among from..to-1 that is completely visible (or just visible when
     * completelyVisible is false); when none is completely visible and acceptPartial is true, the
     * first partly visible one. Null if none.
     */
    public View X0(int from, int to, boolean completelyVisible, boolean acceptPartial) {
        if (recyclerView == null) return null;
        int top = recyclerView.getScrollY();
        int bottom = top + recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        View partial = null;
        int step = from <= to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            if (i < 0 || i >= recyclerView.itemViews.size()) continue;
            View item = recyclerView.itemViews.get(i);
            int itemTop = recyclerView.top(item);
            int itemBottom = itemTop + item.getHeight();
            if (item.getHeight() <= 0 || itemBottom <= top || itemTop >= bottom) continue;
            boolean whole = itemTop >= top && itemBottom <= bottom;
            if (whole || !completelyVisible) return item;
            if (acceptPartial && partial == null) partial = item;
        }
        return partial;
    }
}
