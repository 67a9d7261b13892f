package app.fenrenor;

import c6.a_2;
import c6.q;

/**
 * Caches the URL in prefs under "youtubeStr". onCreate reads it from there, and later sign-ins
 * skip this fetch while it is set.
 */
final class YoutubeListener implements q {

    private final SignInListener signInListener;

    YoutubeListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public void d(a_2 result) {
        if (result.a() != null) {
            signInListener.activity.youtubeUrl = result.a().toString();
            signInListener.activity.prefsEditor = signInListener.activity.prefs.edit();
            signInListener.activity.prefsEditor.putString("youtubeStr", signInListener.activity.youtubeUrl);
            signInListener.activity.prefsEditor.apply();
        }
    }

    @Override
    public void b() {
        signInListener.activity.showErrorDialog(signInListener.activity.getString(R.string.internet_is_not_available_msg));
    }
}
