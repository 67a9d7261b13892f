/*
 * Checks connectivity on the thread running it, then on the UI thread either calls
 * signInAndLoad(true) or shows the no-internet error dialog.
 */
package app.billing;

import app.fenrenor.R;
import app.fenrenor.StepOneActivity;
import network.NetworkUtils;

public final class StepOneNetworkRunnable implements Runnable {
    public final StepOneActivity activity;

    public StepOneNetworkRunnable(StepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.internetAvailable = NetworkUtils.isInternetAvailable();

        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                if (activity.internetAvailable) {
                    activity.signInAndLoad(true);
                    // Reset after use, as in the other StepOne runnables, so the field holds true
                    // only between the check and its use.
                    activity.internetAvailable = false;
                } else {
                    activity.showErrorDialog(activity.getString(R.string.internet_is_not_available_msg));
                }
            }
        });
    }
}
