/*
 * Step-two version of the improve handler. It stores isAppRated as true, asks how the app could be
 * improved, and leaves only the feedback and no-thanks buttons visible.
 */
package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.StepTwoActivity;

public final class StepTwoImproveListener implements View.OnClickListener {
    public final StepTwoActivity activity;
    public final Button reviewButton;
    public final Button feedbackButton;
    public final Button improveButton;
    public final Button noThanksButton;
    public final TextView textView;
    public final Button loveItButton;

    /**
     * Argument order differs from field order: the feedback button comes third and the review
     * button last.
     */
    public StepTwoImproveListener(StepTwoActivity stepTwoActivity, TextView textView, Button feedbackButton, Button noThanksButton, Button loveItButton, Button improveButton, Button reviewButton) {
        this.activity = stepTwoActivity;
        this.textView = textView;
        this.feedbackButton = feedbackButton;
        this.noThanksButton = noThanksButton;
        this.loveItButton = loveItButton;
        this.improveButton = improveButton;
        this.reviewButton = reviewButton;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        // This uses the activity's long-lived editor instead of a new one, so apply() also commits
        // any other edits still pending on it.
        this.activity.editor.putBoolean("isAppRated", true);
        this.activity.editor.apply();
        this.textView.setText(this.activity.getString(R.string.how_we_could_improve));
        // The first two buttons show, and the other three are hidden but keep their layout space.
        this.feedbackButton.setVisibility(View.VISIBLE);
        this.noThanksButton.setVisibility(View.VISIBLE);
        this.loveItButton.setVisibility(View.INVISIBLE);
        this.improveButton.setVisibility(View.INVISIBLE);
        this.reviewButton.setVisibility(View.INVISIBLE);
    }
}
