package app.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.fenrenor.R;
import app.fenrenor.SettingsActivity;

public final class LoveSettingsListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final Button fifthButton;
    public final Button firstButton;
    public final Button fourthButton;
    public final Button secondButton;
    public final TextView textView;
    public final Button thirdButton;

    public LoveSettingsListener(SettingsActivity settingsActivity, TextView textView, Button button, Button button2, Button button3, Button button4, Button button5) {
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
        // The analytics call is made before the UI changes.
        view.startAnimation(this.activity.clickAnimation);
        this.activity.eventLogger.logEvent("SIL", "Love settings");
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
