/*
 * Click handler that moves step two's rating prompt to its next stage. It logs an analytics event
 * through the activity, replaces the prompt text, and changes which of the prompt's five buttons
 * can be seen. Nothing is stored, so the prompt's state lives only in the views.
 */
package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class StepTwoLoveListener implements View.OnClickListener {
    public final StepTwoActivity activity;
    public final Button improveButton;
    public final Button reviewButton;
    public final Button loveItButton;
    public final Button noThanksButton;
    public final TextView textView;
    public final Button feedbackButton;

    /**
     * The parameter order differs from the field order. Callers pass the text view, then the
     * review, no-thanks, feedback, love-it and improve buttons. Swapping two Buttons still
     * compiles but toggles the wrong ones.
     */
    public StepTwoLoveListener(StepTwoActivity stepTwoActivity, TextView textView, Button reviewButton, Button noThanksButton, Button feedbackButton, Button loveItButton, Button improveButton) {
        this.activity = stepTwoActivity;
        this.textView = textView;
        this.reviewButton = reviewButton;
        this.noThanksButton = noThanksButton;
        this.feedbackButton = feedbackButton;
        this.loveItButton = loveItButton;
        this.improveButton = improveButton;
    }

    @Override
    public final void onClick(View view) {
        // This listener is bound to StepTwoActivity and uses its analytics object.
        view.startAnimation(this.activity.clickAnimation);
        this.activity.analytics.logEvent("1IL", "Love step 1");
        // The text comes from resources, so it follows the device's locale.
        this.textView.setText(this.activity.getString(R.string.great_leave_a_review));
        // The first two buttons show, and the other three are hidden but keep their layout space.
        this.reviewButton.setVisibility(View.VISIBLE);
        this.noThanksButton.setVisibility(View.VISIBLE);
        this.feedbackButton.setVisibility(View.INVISIBLE);
        this.loveItButton.setVisibility(View.INVISIBLE);
        this.improveButton.setVisibility(View.INVISIBLE);
    }
}
