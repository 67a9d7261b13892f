/*
 * Handles the negative answer in the settings rating prompt. It marks the app as rated in
 * preferences and replaces the prompt text with a question about improvements. It then leaves only
 * the feedback and no-thanks buttons visible.
 */
package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.SettingsActivity;

public final class SettingsImproveListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final Button reviewButton;
    public final Button feedbackButton;
    public final Button improveButton;
    public final Button noThanksButton;
    public final TextView textView;
    public final Button loveItButton;

    /**
     * Argument order differs from field order: the feedback button comes third and the review
     * button last, so swapped arguments would show the wrong buttons.
     */
    public SettingsImproveListener(SettingsActivity settingsActivity, TextView textView, Button feedbackButton, Button noThanksButton, Button loveItButton, Button improveButton, Button reviewButton) {
        this.activity = settingsActivity;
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
        // A fresh editor is stored on the activity, and the same isAppRated key the rate button
        // writes is set to true here as well.
        this.activity.prefsEditor = this.activity.prefs.edit();
        this.activity.prefsEditor.putBoolean("isAppRated", true);
        this.activity.prefsEditor.apply();
        this.textView.setText(this.activity.getString(R.string.how_we_could_improve));
        // The first two buttons show, and the other three are hidden but keep their layout space.
        this.feedbackButton.setVisibility(View.VISIBLE);
        this.noThanksButton.setVisibility(View.VISIBLE);
        this.loveItButton.setVisibility(View.INVISIBLE);
        this.improveButton.setVisibility(View.INVISIBLE);
        this.reviewButton.setVisibility(View.INVISIBLE);
    }
}
