/*
 * Receives the single read of the "Youtube" node requested by SignInCompleteListener and writes
 * the value's string form into StepTwoActivity's youtubeUrl field as well as its preferences. When
 * that listener's openWatchDemo flag is set it also closes both of the activity's dialogs, logs a
 * "2WD" analytics event and starts WatchDemoActivity from the activity.
 */
package app.fenrenor;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Stores the snapshot's value under "youtubeStr" and can open the demo screen.
 */
public final class YoutubeLinkCallback implements ValueEventListener {
    public final SignInCompleteListener listener;

    public YoutubeLinkCallback(SignInCompleteListener signInCompleteListener) {
        this.listener = signInCompleteListener;
    }

    /**
     * A cancelled read is ignored: no URL is stored and no screen is opened.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // A null value leaves prefs and dialogs untouched.
        if (snapshot.getValue() != null) {
            this.listener.activity.youtubeUrl = snapshot.getValue().toString();
            this.listener.activity.editor.putString("youtubeStr", this.listener.activity.youtubeUrl);
            this.listener.activity.editor.apply();
            // Without openWatchDemo the URL is only cached.
            if (this.listener.openWatchDemo) {
                this.listener.activity.bottomSheetDialog.dismiss();
                this.listener.activity.dialog.dismiss();
                this.listener.activity.analytics.logEvent("2WD", "Watch Demo");
                Intent intent = new Intent(this.listener.activity.appContext, WatchDemoActivity.class);
                this.listener.activity.startActivity(intent);
            }
        }
    }
}
