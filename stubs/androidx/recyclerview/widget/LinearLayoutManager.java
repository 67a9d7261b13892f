/* Stand-in for androidx.recyclerview.widget.LinearLayoutManager: one item per row, and which item
 * views are in the visible part of the list. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    int spanCount() {
        return 1;
    }

    /** Adapter position of the first item view that is wholly in the visible part of the list, or -1. */
    public int findFirstCompletelyVisibleItemPosition() {
        if (recyclerView == null) return -1;
        int top = recyclerView.getScrollY();
        int bottom = top + recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        for (int i = 0; i < recyclerView.itemViews.size(); i++) {
            View item = recyclerView.itemViews.get(i);
            int itemTop = recyclerView.top(item);
            int itemBottom = itemTop + item.getHeight();
            if (item.getHeight() > 0 && itemTop >= top && itemBottom <= bottom) return i;
        }
        return -1;
    }
}
