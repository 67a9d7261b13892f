/*
 * Routing screen with no UI. It reads isFirstTime from the default shared preferences and starts
 * either the start guide or step one. It then finishes itself, so Back from the next screen never
 * lands here.
 */
package app.fenrenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;

/**
 * Entry point: the first run opens the start guide, which clears isFirstTime when it leaves by
 * Done or Skip; every later run opens step one directly.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent;
        // A missing flag defaults to true, so a fresh install, or one with cleared data, counts as
        // a first run.
        if (prefs.getBoolean("isFirstTime", true)) {
            intent = new Intent(getApplicationContext(), StartGuideActivity.class);
        } else {
            // The same extras as the start guide's Done and Skip.
            intent = new Intent(getApplicationContext(), StepOneActivity.class);
            intent.putExtra("isReachedFromStepThree", false);
            intent.putExtra("isBackFromStep2", false);
            intent.putExtra("isFirstCreated", true);
        }
        startActivity(intent);
        finish();
    }
}
