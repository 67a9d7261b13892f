/*
 * Feeds a RecyclerView a fixed set of guide sample images, one per item. onCreateViewHolder
 * inflates the item layout and caches its ImageView in a GuidePatternViewHolder, and
 * onBindViewHolder sets the drawable for the item's position from imageIds.
 */
package app.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.fenrenor.R;

public final class GuidePatternAdapter extends RecyclerView.Adapter
{
    /**
     * Item count and order come from this array: two entries give positions 0 and 1.
     */
    public Integer[] imageIds = {
        R.drawable.guide_sample_01,
        R.drawable.guide_sample_02
    };
    public Context context;

    public GuidePatternAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.guide_pattern_layout, parent, false);
        return new GuidePatternViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder creates every holder this adapter binds.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((GuidePatternViewHolder) viewHolder).imageView.setImageResource(imageIds[position]);
    }

    @Override
    public final int getItemCount() {
        return imageIds.length;
    }

    public static final class GuidePatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GuidePatternViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
