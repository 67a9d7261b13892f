/*
 * Shows a full-screen purchase screen and reports the user's choice to the calling activity as a
 * result code, then closes. Each of the four controls sets its own code: subscribe 102, one-wheel
 * 103, restore 104, and go back 105. The system back key also returns 105, after first notifying
 * PurchaseNavigation.
 */
package app.fenrenor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PurchaseActivity extends AppCompatActivity {
    
    public Button subscribeButton;
    public Button oneWheelButton;
    public Button goBackButton;
    public TextView restoreTextView;
    @Override
    public void onBackPressed() {
        // super is not called, so closing happens only through the finish call below; setResult
        // must come before finish for the caller to receive 105.
        PurchaseNavigation.onBackPressed();
        setResult(105);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Below API 30 the older flags let the layout extend behind the system bars; from 30 on,
        // the bars are hidden and a swipe brings them back only briefly.
        if (Build.VERSION.SDK_INT < 30) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setDecorFitsSystemWindows(false);
            // WindowInsetsController exists since API 30.
            final WindowInsetsController insetsController =
                    getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }

        // Each id must exist in activity_purchase, or findViewById returns null and setting the
        // listener below throws.
        subscribeButton = (Button) findViewById(R.id.subscribe_btn);
        oneWheelButton = (Button) findViewById(R.id.one_wheel_btn);
        goBackButton = (Button) findViewById(R.id.go_back_btn);
        restoreTextView = (TextView) findViewById(R.id.tapToRestoreTextView);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View poView) {
                setResult(102);
                finish();
            }
        });

        oneWheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View poView) {
                setResult(103);
                finish();
            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View poView) {
                setResult(105);
                finish();
            }
        });

        // The restore link is a TextView, not a Button, but it ends the screen the same way, with
        // code 104.
        restoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View poView) {
                setResult(104);
                finish();
            }
        });

    }
}
