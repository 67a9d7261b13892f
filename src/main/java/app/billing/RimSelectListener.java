package app.billing;

import android.widget.Button;
import android.widget.CompoundButton;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class RimSelectListener implements CompoundButton.OnCheckedChangeListener {
    public final StepTwoActivity activity;
    public final Button button;

    public RimSelectListener(StepTwoActivity stepTwoActivity, Button button) {
        this.activity = stepTwoActivity;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only checking acts; unchecking leaves the colour, flag and selectedBolt unchanged, so
        // the last checked button's text wins.
        if (isChecked) {
            this.button.setTextColor(this.activity.getColor(R.color.color_white));
            this.activity.isAnyFilterSelected = true;
            this.activity.selectedBolt = compoundButton.getText().toString();
        }
    }
}
