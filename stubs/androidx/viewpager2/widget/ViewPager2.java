/* Stand-in for androidx.viewpager2.widget.ViewPager2: shows one adapter item at a time, full size;
 * pages change by setCurrentItem or a horizontal swipe, and registered callbacks hear of it. */
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {

    /** Page change callback. */
    public abstract static class OnPageChangeCallback {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    }

    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();

    private final List<View> pages = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private int currentItem;
    private final int touchSlop;
    private float downX, downY;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages.clear();
        currentItem = 0;
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // Every page is created and bound at once with view type 0, ignoring getItemViewType,
            // and later adapter changes are not observed; the real ViewPager2 builds pages lazily
            // through a RecyclerView and follows adapter notifications.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holder.itemView.setVisibility(position == 0 ? VISIBLE : GONE);
            pages.add(holder.itemView);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    /** Selects a page (clamped to the adapter's pages) and tells the callbacks. */
    public void setCurrentItem(int item) {
        if (pages.isEmpty()) return;
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item == currentItem) return;
        // The page switch here is instant and only onPageSelected is called, while the real
        // ViewPager2 smooth-scrolls by default and also reports onPageScrolled and
        // onPageScrollStateChanged.
        pages.get(currentItem).setVisibility(GONE);
        pages.get(item).setVisibility(VISIBLE);
        currentItem = item;
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
