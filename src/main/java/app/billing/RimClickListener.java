/*
 * Tap handler for one cell of step two's rim grid. It reaches the hosting activity through the
 * tapped view's context and passes it the rim captured when the cell was bound.
 */
package app.billing;

import android.view.View;

import app.fenrenor.StepTwoActivity;

public final class RimClickListener implements View.OnClickListener {
    public final StepTwoActivity.RimAdapter adapter;
    public final RimViewHolder holder;
    public final RimItem rim;

    public RimClickListener(StepTwoActivity.RimAdapter adapter, RimViewHolder holder, RimItem rim) {
        this.adapter = adapter;
        this.holder = holder;
        this.rim = rim;
    }

    @Override
    public final void onClick(View view) {
        // The grid's views are inflated with step two as their context; the tapped rim goes to the
        // replacement under its brand and id, as "show me" does for the first one.
        StepTwoActivity activity = (StepTwoActivity) view.getContext();
        view.startAnimation(activity.clickAnimation);
        activity.chooseRim(this.rim, this.rim.brand, this.rim.id);
    }
}
