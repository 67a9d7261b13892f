/*
 * Reads the Version node once after sign-in and copies the string to both the activity and the
 * application object, clearing firstCreated. If the sign-in came from Next, it also does the
 * routing that waited on the version: exactly 2_0 goes on to detection or step two, and any other
 * value shows the update prompt.
 */
package app.fenrenor;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class VersionListener implements ValueEventListener {

    private final SignInListener signInListener;

    VersionListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public void onDataChange(DataSnapshot result) {
        // A node without a value changes nothing: version keeps its old value and no routing
        // happens.
        if (result.getValue() != null) {
            signInListener.activity.version = result.getValue().toString();
            signInListener.activity.fenrenor.version = signInListener.activity.version;
            signInListener.activity.firstCreated = false;
            if (signInListener.launchAfterLoad) {
                // Closes the wait dialog that signInAndLoad(true) stored in dialog before routing;
                // launchAfterLoad is set only on that path.
                signInListener.activity.dialog.dismiss();
                if (signInListener.activity.version != null) {
                    if (!signInListener.activity.version.equals("2_0")) {
                        signInListener.activity.showUpdateDialog();
                    } else {
                        Intent intent = new Intent(signInListener.activity.appContext, DetectionActivity.class);
                        // The default image, or a photo already detected, skips detection and goes
                        // to step two.
                        if (signInListener.activity.fenrenor.detectionDone || signInListener.activity.fenrenor.usesPngEngineInput) {
                            intent = new Intent(signInListener.activity.appContext, StepTwoActivity.class);
                        }
                        intent.putExtra("isBackFromGuide", false);
                        intent.putExtra("isReachedFromStepOne", true);
                        intent.putExtra("isReachedFromStepThree", false);
                        intent.putExtra("isSuccessfullyDetected", true);
                        intent.putExtra("isOneWheelDetected", false);
                        intent.putExtra("isError", false);
                        signInListener.activity.startActivity(intent);
                        signInListener.activity.finish();
                    }
                } else {
                    signInListener.activity.showErrorDialog(signInListener.activity.getString(R.string.internet_is_not_available_msg));
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Any cancelled read shows the same no-internet dialog as a failed sign-in.
        signInListener.activity.showErrorDialog(signInListener.activity.getString(R.string.internet_is_not_available_msg));
    }
}
