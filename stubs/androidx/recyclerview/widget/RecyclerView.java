/* Stand-in for androidx.recyclerview.widget.RecyclerView: a vertically scrolling list that creates
 * and binds one holder per adapter item and places them in rows of the layout manager's span. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ScrollView, while AndroidX's RecyclerView extends ViewGroup, so ScrollView methods such
 * as scrollTo act on this list here.
 */
public class RecyclerView extends ScrollView {

    /** Makes the holder views of an item list and fills them in. */
    public abstract static class Adapter {
        /** Creates a holder; parent only supplies layout params. All items have view type 0. */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        /**
         * This Adapter has no notify methods, so changed data shows only after setAdapter or
         * setLayoutManager rebuilds the rows; AndroidX's Adapter has notifyDataSetChanged.
         */
        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();
    }

    /** One item's view. */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    /** Layout manager: how many items go side by side. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        abstract int spanCount();
    }

    private final LinearLayout rows;
    final List<View> itemViews = new ArrayList<>();
    private LayoutManager layoutManager;
    private Adapter adapter;
    private int pendingPosition = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager manager) {
        if (layoutManager != null) layoutManager.recyclerView = null;
        layoutManager = manager;
        if (manager != null) manager.recyclerView = this;
        fill();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        scrollTo(0, 0);
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Scrolls so that the item at position is at the top. */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= itemViews.size()) return;
        if (isLaidOut() && !isLayoutRequested()) {
            scrollTo(0, top(itemViews.get(position)));
        } else {
            pendingPosition = position;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingPosition >= 0 && pendingPosition < itemViews.size()) {
            scrollTo(0, top(itemViews.get(pendingPosition)));
        }
        pendingPosition = -1;
    }

    /** Top of an item view in the scrolled content. */
    int top(View item) {
        int y = 0;
        for (View v = item; v != null && v != rows; v = (View) v.getParent()) {
            y += v.getTop();
        }
        return y;
    }

    /** Rebuilds all rows from the adapter. */
    private void fill() {
        rows.removeAllViews();
        itemViews.clear();
        if (adapter == null || layoutManager == null) return;
        int span = Math.max(1, layoutManager.spanCount());
        int count = adapter.getItemCount();
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            if (position % span == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(span);
                rows.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            // Each item view sits in its own FrameLayout cell inside a row, so its parent is that
            // cell, whereas AndroidX makes item views direct children of the RecyclerView.
            FrameLayout cell = new FrameLayout(getContext());
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            cell.addView(holder.itemView, params);
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            itemViews.add(holder.itemView);
        }
    }
}
