/*
 * Long-press handler for a grid cell. It looks up the rim at the position given at bind time and
 * shows that rim's name in a short toast.
 */
package app.billing;

import android.view.View;
import android.widget.Toast;

import app.fenrenor.StepTwoActivity;

public final class RimLongClickListener implements View.OnLongClickListener {
    public final StepTwoActivity.RimAdapter adapter;
    public final RimViewHolder holder;
    public final int position;

    public RimLongClickListener(StepTwoActivity.RimAdapter adapter, RimViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Shows the pressed rim's full name, which the grid's picture alone does not give.
        Toast.makeText(view.getContext(), this.adapter.items.get(this.position).name, Toast.LENGTH_SHORT).show();
        // Returning true consumes the press, so no ordinary click fires for the same gesture.
        return true;
    }
}
