package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.SettingsActivity;

public final class SettingsImproveListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final Button fifthButton;
    public final Button firstButton;
    public final Button fourthButton;
    public final Button secondButton;
    public final TextView textView;
    public final Button thirdButton;

    public SettingsImproveListener(SettingsActivity settingsActivity, TextView textView, Button button, Button button2, Button button3, Button button4, Button button5) {
        this.activity = settingsActivity;
        this.textView = textView;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.fourthButton = button4;
        this.fifthButton = button5;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        view.startAnimation(this.activity.clickAnimation);
        SettingsActivity settingsActivity = this.activity;
        // Choosing to give feedback also sets isAppRated, the same flag the store-page button
        // sets.
        settingsActivity.prefsEditor = settingsActivity.prefs.edit();
        this.activity.prefsEditor.putBoolean("isAppRated", true);
        this.activity.prefsEditor.apply();
        this.textView.setText(this.activity.getString(R.string.how_we_could_improve));
        // 0 is VISIBLE and 4 is INVISIBLE: the first two buttons show, and the other three are
        // hidden but keep their layout space.
        this.firstButton.setVisibility(0);
        this.secondButton.setVisibility(0);
        this.thirdButton.setVisibility(4);
        this.fourthButton.setVisibility(4);
        this.fifthButton.setVisibility(4);
    }
}
