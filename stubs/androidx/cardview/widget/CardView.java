/* Stand-in for androidx.cardview.widget.CardView: a frame on a rounded, filled card background. */
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable card = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    /**
     * Reads no card attributes from attrs, unlike AndroidX, which applies cardBackgroundColor,
     * cardCornerRadius and cardElevation from XML.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        card.setColor(Color.WHITE);
        card.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        setBackground(card);
    }

    public void setCardBackgroundColor(int color) {
        card.setColor(color);
    }
}
