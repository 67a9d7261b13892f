/*
 * Runs a first-launch guide: a ViewPager2 pages through a GuidePatternAdapter while a row of dot
 * images, a content text and a next/done label follow the selected page. The done and skip taps
 * write isFirstTime as false to the default shared preferences, start StepOneActivity with fixed
 * extras and finish this screen. The first back press shows a custom exit dialog sized to the
 * window, and a second back press while exitPending is still set ends the task. onResume clears
 * the three guard flags so that the taps and the back press work again after the screen returns.
 */
package app.fenrenor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import app.billing.ExitGuideListener;
import app.billing.GuidePatternAdapter;
import app.billing.StartGuideButtonListener;
import app.billing.StartGuideDismissListener;

public class StartGuideActivity extends AppCompatActivity {
    public AlertDialog exitDialog;
    /**
     * Set by the first back press and read by the next one. Cleared in onResume, and possibly by
     * the unshown dialog listeners that receive this activity.
     */
    public boolean exitPending = false;
    /**
     * donePressed and skipPressed stop repeated taps from starting StepOneActivity more than once
     * before finish takes effect.
     */
    public boolean donePressed;
    public boolean skipPressed;
    /**
     * Played on tapped views as press feedback, fading from full opacity to 0.7.
     */
    public AlphaAnimation alphaTransparencyClick = new AlphaAnimation(1F, 0.7F);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();
        this.setContentView(R.layout.activity_start_guide);

        // Indexed by the selected page position in onPageSelected, so each page shows the entry at
        // its own index.
        String[] contents = {
                this.getString(R.string.start_guide_first_content),
                this.getString(R.string.start_guide_second_content)
        };

        TextView headlineTextView = this.findViewById(R.id.headlineTextView);
        nextButtonTV = this.findViewById(R.id.next_tv);
        TextView skipButtonTV = this.findViewById(R.id.skip_tv);
        contentTextView = this.findViewById(R.id.contentTextView);
        viewPager = this.findViewById(R.id.viewPager2);
        LinearLayout SliderDotsLL = this.findViewById(R.id.SliderDots);

        headlineTextView.bringToFront();
        SliderDotsLL.bringToFront();
        nextButtonTV.bringToFront();
        skipButtonTV.bringToFront();
        contentTextView.bringToFront();

        headlineTextView.setText(this.getString(R.string.welcome_to_fenrenor));
        // One editor is created here and captured by both the next and the skip listeners.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        contentTextView.setText(contents[0]);

        nextButtonTV.setOnClickListener(view -> {
            view.startAnimation(alphaTransparencyClick);
            // The label is the only signal for the last page, because onPageSelected sets it to
            // the done string when position equals pageCount - 1.
            if (nextButtonTV.getText() != null && nextButtonTV.getText().toString().equals(getString(R.string.done))) {
                if (!donePressed) {
                    donePressed = true;
                    Intent intent = new Intent(appContext, StepOneActivity.class);
                    intent.putExtra("isReachedFromStepThree", false);
                    intent.putExtra("isBackFromStep2", false);
                    intent.putExtra("isFirstCreated", true);
                    editor.putBoolean("isFirstTime", false);
                    editor.apply();
                    startActivity(intent);
                    finish();
                }
            } else {
                // On earlier pages a tap moves forward one page. That fires onPageSelected, which
                // refreshes the dots, the text and the label.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        skipButtonTV.setOnClickListener(view -> {
            if (!skipPressed) {
                view.startAnimation(alphaTransparencyClick);
                skipPressed = true;
                Intent intent = new Intent(appContext, StepOneActivity.class);
                intent.putExtra("isReachedFromStepThree", false);
                intent.putExtra("isBackFromStep2", false);
                intent.putExtra("isFirstCreated", true);
                editor.putBoolean("isFirstTime", false);
                editor.apply();
                startActivity(intent);
                finish();
            }
        });

        GuidePatternAdapter pattern_adapter = new GuidePatternAdapter(StartGuideActivity.this);
        viewPager.setAdapter(pattern_adapter);
        // The number of pages and dots comes from the adapter's imageIds array, not from contents.
        pageCount = pattern_adapter.imageIds.length;
        dotViews = new ImageView[pageCount];

        // Creating dots and adding it to UI
        for (int i = 0; i < pageCount; i++) {
            dotViews[i] = new ImageView(this);
            // Every dot starts with the active_dot drawable. The selected one is swapped below.
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(8, 0, 8, 0);

            SliderDotsLL.addView(dotViews[i], layoutParams);
        }

        // Marks page 0 by hand so the dots are right before any page change has fired.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

        // Update dots, content text and button text when the page changes
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then marks only the one at position. With 3 pages and
                // position 1, dots 0 and 2 get active_dot and dot 1 gets nonactive_dot.
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                contentTextView.setText(contents[position]);
                nextButtonTV.setText(position == pageCount - 1 ? getString(R.string.done) : getString(R.string.next_guide));
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // A back press while the dialog flow is pending ends the whole task instead of showing a
        // second dialog.
        if (exitPending) {
            finishAndRemoveTask();
        } else {
            exitPending = true;
            String to_exit = this.getString(R.string.want_to_exit_the_app);
            // Both isFinishing checks keep the dialog from being built or shown on an activity
            // that is already closing.
            if(!this.isFinishing()) {
                ViewGroup root = this.findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert_exit_dialog, root, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                TextView textView = dialogView.findViewById(R.id.msg_tv);
                textView.setText(to_exit);
                Button yes = dialogView.findViewById(R.id.yesBtn);
                yes.setOnClickListener(new ExitGuideListener(this));
                Button no = dialogView.findViewById(R.id.noBtn);
                no.setOnClickListener(new StartGuideButtonListener(this));
                builder.setView(dialogView);
                builder.setCancelable(true);

                // The yes, no and dismiss handlers each get this activity so they can act on its
                // state and on exitDialog.
                exitDialog = builder.create();
                exitDialog.setOnDismissListener(new StartGuideDismissListener(this));
                if(!this.isFinishing()) {
                    exitDialog.show();

                    // Masking screenLayout keeps only the size bits. Only the LARGE and XLARGE
                    // buckets count as large.
                    int screenSizeMask = this.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
                    boolean isLargeScreen = screenSizeMask == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ||
                                            screenSizeMask == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;

                    Window window = exitDialog.getWindow();
                    if (window != null) {
                        // Calculate available width excluding navigation bar area
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        int availableWidth;

                        // From API 30 the width is the window bounds minus the left and right
                        // system bar insets, counted even when the bars are hidden. Older versions
                        // use the full display width in pixels.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            android.view.WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                            android.graphics.Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                                    android.view.WindowInsets.Type.systemBars());
                            availableWidth = metrics.getBounds().width() - insets.left - insets.right;
                        } else {
                            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            availableWidth = displayMetrics.widthPixels;
                        }

                        // Set width (60% for large screens, 85% otherwise)
                        double widthMultiplier = isLargeScreen ? 0.6 : 0.85;
                        // Worked example: an available width of 1080 on a normal screen gives
                        // (int)(1080 * 0.85) = 918. A large screen with 1600 gives 960.
                        int desiredWidth = (int)(availableWidth * widthMultiplier);
                        // The height in the current attributes is passed back unchanged, so only
                        // the width is overridden.
                        int currentHeight = window.getAttributes().height;

                        // dimAmount is changed on the live attributes object before setLayout,
                        // which applies those attributes, so the stronger dim is applied together
                        // with the new width.
                        window.getAttributes().dimAmount = 0.8f;
                        window.setLayout(desiredWidth, currentHeight);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears the guards so that done, skip and the back-press dialog work again when the
        // activity comes back into view.
        donePressed = false;
        skipPressed = false;
        exitPending = false;
    }

    public Context appContext;
    /**
     * dotViews holds one image per page and is filled in onCreate, in page order, inside the
     * SliderDots layout.
     */
    public ImageView[] dotViews;
    public ViewPager2 viewPager;
    /**
     * pageCount is set once from the adapter and bounds both the dot loops and the last-page
     * check.
     */
    public int pageCount;
    public TextView nextButtonTV;
    public TextView contentTextView;

}
