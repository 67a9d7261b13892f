/*
 * Counts the checked filter options on the step-two screen in the activity's shared counter. The
 * given button turns white and the selection flag is set while any option is checked. Both reset
 * to grey and false when the count returns to zero.
 */
package app.billing;

import android.widget.Button;
import android.widget.CompoundButton;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class SelectionCounterListener implements CompoundButton.OnCheckedChangeListener {
    public final StepTwoActivity activity;
    public final Button button;

    public SelectionCounterListener(StepTwoActivity stepTwoActivity, Button button) {
        this.activity = stepTwoActivity;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.activity.filterCount++;
            this.button.setTextColor(this.activity.getColor(R.color.color_white));
            this.activity.isAnyFilterSelected = true;
        } else {
            this.activity.filterCount--;
            // The reset happens only when the count lands exactly on zero: going from 2 to 1 keeps
            // the button white, and going from 1 to 0 turns it grey.
            if (this.activity.filterCount == 0) {
                this.button.setTextColor(this.activity.getColor(R.color.bottom_sheet_color_grey));
                this.activity.isAnyFilterSelected = false;
            }
        }
    }
}
