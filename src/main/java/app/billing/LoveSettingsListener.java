/*
 * Handles the positive answer in the settings rating prompt. It logs an event, replaces the prompt
 * text with a request to leave a review, and leaves only the review and no-thanks buttons visible.
 * It holds the dialog's text view and five buttons as supplied by the caller and never reads state
 * back from them.
 */
package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.SettingsActivity;

public final class LoveSettingsListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final Button improveButton;
    public final Button reviewButton;
    public final Button loveItButton;
    public final Button noThanksButton;
    public final TextView textView;
    public final Button feedbackButton;

    /**
     * Argument order differs from field order: the review button comes third and the improve
     * button last, so swapped arguments would show the wrong buttons.
     */
    public LoveSettingsListener(SettingsActivity settingsActivity, TextView textView, Button reviewButton, Button noThanksButton, Button feedbackButton, Button loveItButton, Button improveButton) {
        this.activity = settingsActivity;
        this.textView = textView;
        this.reviewButton = reviewButton;
        this.noThanksButton = noThanksButton;
        this.feedbackButton = feedbackButton;
        this.loveItButton = loveItButton;
        this.improveButton = improveButton;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        // The event is logged on every click and before any view changes, with fixed category and
        // label strings.
        this.activity.eventLogger.logEvent("SIL", "Love settings");
        this.textView.setText(this.activity.getString(R.string.great_leave_a_review));
        // The first two buttons show, and the other three are hidden but keep their layout space.
        this.reviewButton.setVisibility(View.VISIBLE);
        this.noThanksButton.setVisibility(View.VISIBLE);
        this.feedbackButton.setVisibility(View.INVISIBLE);
        this.loveItButton.setVisibility(View.INVISIBLE);
        this.improveButton.setVisibility(View.INVISIBLE);
    }
}
