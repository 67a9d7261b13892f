/*
 * Takes the wheel size shown in the picker, records it on the activity and on fenrenor, and moves
 * on to ReplacementActivity, finishing StepThreeActivity so the back button does not return to it.
 */
package app.billing;

import android.content.Intent;
import android.view.View;

import app.fenrenor.ReplacementActivity;
import app.fenrenor.StepThreeActivity;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

public final class StepThreeConfirmListener implements View.OnClickListener {
    public final StepThreeActivity activity;
    public final NumberPickerView picker;

    public StepThreeConfirmListener(StepThreeActivity activity, NumberPickerView picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        v.startAnimation(activity.clickAnimation);

        // Apostrophes are stripped and the code is prefixed with "1,": a picker entry "17'" gives
        // label "17" and code "1,17".
        activity.wheelSizeLabel = picker.getContentByCurrValue().replace("'","");
        activity.wheelSizeCode = "1," + activity.wheelSizeLabel;
        activity.fenrenor.wheelSizeIncreased = true;
        // selectedWheelSize holds the same code as the wheelSizeStr extra.
        activity.fenrenor.selectedWheelSize = activity.wheelSizeCode;

        Intent intent = new Intent(activity.appContext, ReplacementActivity.class);
        intent.putExtra("isReachedFromStepOne", false);
        intent.putExtra("isStreetWheel", activity.streetWheel);
        intent.putExtra("rimCompanyName", activity.rimCompanyName);
        // rimName is the current time in milliseconds modulo 1000 as a string, so it ranges from
        // "0" to "999"; a clock ending in ...1234 gives "234".
        intent.putExtra("rimName", "" + System.currentTimeMillis() % 1000L);
        intent.putExtra("isError", activity.hasError);
        intent.putExtra("isSuccessfullyDetected", true);
        intent.putExtra("wheelSizeStr", activity.wheelSizeCode);
        activity.startActivity(intent);
        activity.finish();
    }
}
