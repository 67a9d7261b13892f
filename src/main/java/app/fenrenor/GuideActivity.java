/*
 * Shows a guide screen that returns to StepTwoActivity and passes its detection flags through
 * unchanged. The flags come from the launching intent and default to false. While the guide is
 * open, guideShown is set on the shared Fenrenor object. OK returns with isBackFromGuide true;
 * back returns with it false and also clears guideShown.
 */
package app.fenrenor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GuideActivity extends AppCompatActivity {
    public boolean errorFlag, successfullyDetected, reachedFromStepOne, reachedFromStepThree;
    public Fenrenor fenrenor;
    /**
     * Fades the tapped button to 70% opacity as feedback.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.7f);
    /**
     * Guards against a second tap starting StepTwoActivity twice; onResume clears it so the button
     * works again after returning.
     */
    public boolean okClicked;
    public Context appContext;

    @Override
    public final void onBackPressed() {
        // After the default back handling, StepTwoActivity is started explicitly so the carried
        // flags reach it.
        super.onBackPressed();
        fenrenor.guideShown = false;
        Intent intent = new Intent(appContext, StepTwoActivity.class);
        intent.putExtra("isBackFromGuide", false);
        intent.putExtra("isReachedFromStepOne", reachedFromStepOne);
        intent.putExtra("isReachedFromStepThree", reachedFromStepThree);
        intent.putExtra("isSuccessfullyDetected", successfullyDetected);
        intent.putExtra("isError", errorFlag);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        appContext = getApplicationContext();
        Bundle extras = getIntent().getExtras();
        // Without extras, all four flags stay false.
        if (extras != null) {
            reachedFromStepOne = extras.getBoolean("isReachedFromStepOne", false);
            reachedFromStepThree = extras.getBoolean("isReachedFromStepThree", false);
            successfullyDetected = extras.getBoolean("isSuccessfullyDetected", false);
            errorFlag = extras.getBoolean("isError", false);
        }
        fenrenor = (Fenrenor) getApplication();
        // Set only after the Fenrenor reference is taken; back clears it, but OK leaves it true.
        fenrenor.guideShown = true;
        Button okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!okClicked) {
                    v.startAnimation(clickAnimation);
                    okClicked = true;
                    Intent intent = new Intent(appContext, StepTwoActivity.class);
                    intent.putExtra("isBackFromGuide", true);
                    intent.putExtra("isReachedFromStepOne", reachedFromStepOne);
                    intent.putExtra("isReachedFromStepThree", reachedFromStepThree);
                    intent.putExtra("isSuccessfullyDetected", successfullyDetected);
                    intent.putExtra("isError", errorFlag);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public final void onResume() {
        super.onResume();
        okClicked = false;
    }
}
