package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class StepOneLoveListener implements View.OnClickListener {
    public final StepTwoActivity activity;
    public final Button fifthButton;
    public final Button firstButton;
    public final Button fourthButton;
    public final Button secondButton;
    public final TextView textView;
    public final Button thirdButton;

    public StepOneLoveListener(StepTwoActivity stepTwoActivity, TextView textView, Button button, Button button2, Button button3, Button button4, Button button5) {
        this.activity = stepTwoActivity;
        this.textView = textView;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.fourthButton = button4;
        this.fifthButton = button5;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // This listener is bound to StepTwoActivity and uses its analytics object.
        view.startAnimation(this.activity.clickAnimation);
        this.activity.analytics.logEvent("1IL", "Love step 1");
        this.textView.setText(this.activity.getString(R.string.great_leave_a_review));
        // 0 is VISIBLE and 4 is INVISIBLE: the first two buttons show, and the other three are
        // hidden but keep their layout space.
        this.firstButton.setVisibility(0);
        this.secondButton.setVisibility(0);
        this.thirdButton.setVisibility(4);
        this.fourthButton.setVisibility(4);
        this.fifthButton.setVisibility(4);
    }
}
