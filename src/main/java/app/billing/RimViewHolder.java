/*
 * RecyclerView holder that looks up the rim image and card views once, at creation, so binding
 * code can reuse them without repeated findViewById calls.
 */
package app.billing;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.fenrenor.R;

public final class RimViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public ImageView rimImage;

    public RimViewHolder(View view) {
        super(view);
        this.rimImage = (ImageView) view.findViewById(R.id.rim_image);
        this.cardView = (CardView) view.findViewById(R.id.card_view);
    }
}
