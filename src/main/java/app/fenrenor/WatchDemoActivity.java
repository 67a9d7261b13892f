/*
 * Plays a fixed YouTube video and then moves on to StepTwoActivity. On creation it sets
 * isUserWatchDemo to true in the default shared preferences; when the player reports ENDED it also
 * sets isDemoVideoEnded and opens step two, and back does the same. The player view observes this
 * activity's lifecycle, and the video is loaded only once the player reports ready.
 */
package app.fenrenor;

import androidx.preference.PreferenceManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.appcompat.app.AppCompatActivity;

public class WatchDemoActivity extends AppCompatActivity {
    /**
     * Kept as a field so the player listener can reuse the same editor; apply writes in the
     * background.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_watch_demo);
        this.prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        this.prefsEditor.putBoolean("isUserWatchDemo", true);
        this.prefsEditor.apply();
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtubePlayerView);
        // Registered so the view receives this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                if (state == PlayerConstants.PlayerState.ENDED) {
                    WatchDemoActivity.this.prefsEditor.putBoolean("isDemoVideoEnded", true);
                    WatchDemoActivity.this.prefsEditor.apply();
                    WatchDemoActivity.this.openStepTwo();
                }
            }

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Starts the fixed video id at 0.0 seconds as soon as the player is ready.
                youTubePlayer.loadVideo("55_xu2TG8WI", 0.0f);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then step two is started anyway.
        super.onBackPressed();
        openStepTwo();
    }

    public void openStepTwo() {
        // Fixed launch flags for step two: isReachedFromStepOne and isSuccessfullyDetected true,
        // the other four false.
        Intent intent = new Intent(getApplicationContext(), StepTwoActivity.class);
        intent.putExtra("isBackFromGuide", false);
        intent.putExtra("isReachedFromStepOne", true);
        intent.putExtra("isReachedFromStepThree", false);
        intent.putExtra("isSuccessfullyDetected", true);
        intent.putExtra("isOneWheelDetected", false);
        intent.putExtra("isError", false);
        startActivity(intent);
        // Finishing removes this screen from the back stack once step two starts.
        finish();
    }
}
