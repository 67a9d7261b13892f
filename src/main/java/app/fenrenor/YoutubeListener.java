/*
 * Reads the Youtube node once after sign-in. When it has a value, the string goes to the activity
 * and is saved in the youtubeStr preference, so later launches find it cached and skip the read.
 */
package app.fenrenor;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

final class YoutubeListener implements ValueEventListener {

    private final SignInListener signInListener;

    YoutubeListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public void onDataChange(DataSnapshot result) {
        if (result.getValue() != null) {
            signInListener.activity.youtubeUrl = result.getValue().toString();
            // apply() writes to disk in the background, but the value is visible to readers of the
            // same preferences at once.
            signInListener.activity.prefsEditor = signInListener.activity.prefs.edit();
            signInListener.activity.prefsEditor.putString("youtubeStr", signInListener.activity.youtubeUrl);
            signInListener.activity.prefsEditor.apply();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        signInListener.activity.showErrorDialog(signInListener.activity.getString(R.string.internet_is_not_available_msg));
    }
}
