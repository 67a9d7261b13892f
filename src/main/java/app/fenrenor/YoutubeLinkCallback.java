package app.fenrenor;

import android.content.Intent;

import c6.q;

/**
 * Stores the text of a() under "youtubeStr" and can open the demo screen.
 */
public final class YoutubeLinkCallback implements q {
    public final SignInCompleteListener listener;

    public YoutubeLinkCallback(SignInCompleteListener signInCompleteListener) {
        this.listener = signInCompleteListener;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void d(c6.a_2 databaseError) {
        // A null from a() leaves prefs and dialogs untouched.
        if (databaseError.a() != null) {
            this.listener.activity.connectionUrl = databaseError.a().toString();
            this.listener.activity.editor.putString("youtubeStr", this.listener.activity.connectionUrl);
            this.listener.activity.editor.apply();
            // Dialogs close and WatchDemoActivity starts only when openWatchDemo was true.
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
