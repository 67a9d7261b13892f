/*
 * Shows the tips layout and reads isReachedFromStepThree from the launch intent; when that was
 * true, back opens StepOneActivity with flags marking a return from step three and finishes this
 * screen, otherwise back behaves normally.
 */
package app.fenrenor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TipsActivity extends AppCompatActivity {
    public boolean fromStepThree = false;

    @Override
    public void onBackPressed() {
        if (fromStepThree) {
            Intent intent = new Intent(getApplicationContext(), StepOneActivity.class);
            intent.putExtra("isBackFromStep2", false);
            intent.putExtra("isReachedFromStepThree", true);
            intent.putExtra("isFirstCreated", false);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tips);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra, or no extras bundle at all, leaves the flag false.
            this.fromStepThree = extras.getBoolean("isReachedFromStepThree", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }
}
