/*
 * Shows the finished wheel result and handles what the user does next. onCreate takes the
 * original, mask and result bitmaps from the Fenrenor application object and reads flags from the
 * launching intent. It then picks the bitmap to show and, for a detected street wheel without
 * error, saves it at once and updates the purchased wheel credits. The toolbar popup routes
 * choices to onMenuItemClick, which saves, shares, resizes or moves to another step. saveImage
 * requests storage permission when it is missing, and onRequestPermissionsResult repeats the same
 * write once it is granted. All dialogs share the single dialog field, and wheel credits live in
 * the default shared preferences.
 */
package app.fenrenor;

import androidx.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.github.chrisbanes.photoview.PhotoView;

import androidx.appcompat.app.AppCompatActivity;

import analytics.EventLogger;

import app.billing.OpenSettingsListener;
import app.billing.StepThreeCancelListener;
import app.billing.StepThreeConfirmListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class StepThreeActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    public final String logTag = StepThreeActivity.class.getSimpleName();
    /**
     * Read from the rimCompanyName intent extra and passed unchanged to ReplacementActivity on
     * every wheel size change. It stays null when the launching intent has no extras or lacks that
     * key.
     */
    public String rimCompanyName;
    /**
     * The bitmap on screen, and the one that saveImage and the share entry compress. onCreate sets
     * it from the mask copy after a successful detection and from the original copy otherwise.
     */
    public Bitmap currentBitmap;
    /**
     * Started in onCreate and restarted with cancel then start whenever the toolbar is shown again
     * or the popup closes, so each restart gives a fresh three-second countdown.
     */
    public ToolbarHideTimer hideTimer;
    /**
     * saveRequested is true only after the Save menu entry and decides whether a saved-to-gallery
     * dialog follows a write, so the automatic save in onCreate stays silent. streetWheel,
     * hasError and successfullyDetected come from intent extras. toolbarShown mirrors the
     * toolbar's visibility, and hideToolbarAllowed is cleared while the popup menu is open so the
     * timer leaves the toolbar up.
     */
    public boolean saveRequested, hasError, toolbarShown, hideToolbarAllowed, streetWheel, successfullyDetected;
    /**
     * Set when showPopup opens a menu and cleared when that menu is dismissed and in onResume.
     * While it is true, further taps on the menu button do nothing, so menus never stack.
     */
    public boolean popupShowing = false;
    /**
     * Application object holding the bitmaps and session flags this screen reads and updates, such
     * as retryCount, wheelSizeIncreased, detectionDone and bonusWheelOfferPending.
     */
    public Fenrenor fenrenor;
    public Toolbar toolbar;
    public Context appContext;
    /**
     * One field serves every dialog this screen builds. Each show method overwrites it, and each
     * OK button dismisses whatever dialog it references when tapped.
     */
    public AlertDialog dialog;
    public SharedPreferences prefs;
    /**
     * Created once in onCreate and reused. The credit changes put into it take effect only when
     * apply is called.
     */
    public SharedPreferences.Editor prefsEditor;
    public EventLogger eventLogger;
    /**
     * Fades a tapped view from full to 70 percent opacity as click feedback.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.7f);

    // Hides the toolbar once the countdown ends, unless hiding is currently blocked
    public class ToolbarHideTimer extends CountDownTimer {
        public ToolbarHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public final void onFinish() {
            // hideToolbarAllowed is false while the popup menu is open, so a countdown that ends
            // during that time leaves the toolbar, and with it the menu's anchor, visible.
            if (hideToolbarAllowed && toolbarShown) {
                toolbar.setVisibility(View.INVISIBLE);
                toolbarShown = false;
            }
        }

        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        @Override
        public final void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Builds the screen in a fixed order: window chrome, layout, preferences and logger, bitmap
     * handover from the application, intent flags, toolbar setup, then the bitmap to display and
     * any automatic save.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView adds content, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // API 30 and later hide only the status bar through the insets controller. Older
            // versions use the fullscreen flag and hide the support action bar. Any failure is
            // only logged, and the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "There was a problem with hiding support bar" + ex);
        }
        setContentView(R.layout.activity_step_three);
        appContext = getApplicationContext();
        // prefs holds the wheel credit keys purchasedWheelsCounter and isUserNeedToPay, plus
        // isDemoVideoEnded, which the bonus dialog reads.
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();
        eventLogger = new EventLogger(appContext);
        eventLogger.logEvent("STEP3","Reached to 3");
        fenrenor = (Fenrenor)getApplication();
        fenrenor.guideShown = false;
        // Takes the original, mask and result bitmaps from the application, empties its bitmap
        // list with clearBitmaps, and registers these three again before the display bitmap is
        // added further down.
        Bitmap bitmap1 = fenrenor.copyOriginalBitmap();
        Bitmap bitmap2 = fenrenor.copyMaskBitmap();
        Bitmap bitmap3 = fenrenor.copyResultBitmap();
        fenrenor.clearBitmaps();
        fenrenor.addBitmap(bitmap1);
        fenrenor.addBitmap(bitmap2);
        fenrenor.addBitmap(bitmap3);
        // Each application field is replaced only by a non-null, unrecycled bitmap. A null or
        // recycled one leaves the previous field value in place.
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            fenrenor.originalBitmap = bitmap1;
        }
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            fenrenor.maskBitmap = bitmap2;
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            fenrenor.resultBitmap = bitmap3;
        }
        // Missing keys default to detected, not a street wheel and no error. A launch with no
        // extras bundle at all leaves all three false, so it takes the not-detected branch below.
        Bundle b = getIntent().getExtras();
        if (b != null){
            successfullyDetected = b.getBoolean("isSuccessfullyDetected", true);
            streetWheel = b.getBoolean("isStreetWheel",false);
            rimCompanyName = b.getString("rimCompanyName");
            hasError = b.getBoolean("isError", false);
        }
        toolbar = findViewById(R.id.toolbar);
        final ImageView imgView = findViewById(R.id.background_image);
        final PhotoView currentWheelView=  findViewById(R.id.car_full_img_view);
        int orientation = getResources().getConfiguration().orientation;
        // Both orientations show the toolbar and allow auto-hiding. Portrait also shows the
        // background image behind the photo, and landscape hides it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            eventLogger.logEvent("STEP3LAND","Landscape");
            toolbar.setVisibility(View.VISIBLE);
            toolbarShown = true;
            hideToolbarAllowed = true;
            imgView.setVisibility(View.INVISIBLE);
        }else {
            // Transparent bar on portrait mode
            toolbar.setBackgroundColor(Color.parseColor("#00000000"));
            toolbar.setVisibility(View.VISIBLE);
            toolbarShown = true;
            hideToolbarAllowed = true;
            imgView.setVisibility(View.VISIBLE);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Counts down 3000 ms in 1000 ms ticks. Because onTick is empty, the only effect is that
        // the toolbar hides three seconds after the screen opens, unless the popup is showing
        // then.
        hideTimer = new ToolbarHideTimer(3000, 1000);
        hideTimer.start();
        // Tapping the photo toggles the toolbar. Showing it restarts the countdown. Hiding it
        // leaves the timer running, which does no harm because onFinish checks toolbarShown first.
        currentWheelView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                if (toolbarShown){
                    toolbar.setVisibility(View.INVISIBLE);
                    toolbarShown = false;
                }else {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbarShown = true;
                    hideToolbarAllowed = true;
                    hideTimer.cancel();
                    hideTimer.start();

                }
            }
        });
        // A successful detection shows a copy of the mask bitmap, registers it with the
        // application and counts one more retry. A null copy shows nothing and skips the automatic
        // save.
        if (successfullyDetected) {
            fenrenor.retryCount++;
            currentBitmap = fenrenor.copyMaskBitmap();
            fenrenor.addBitmap(currentBitmap);
            fenrenor.isDemoShown = true;
            if (currentBitmap != null){
                currentWheelView.setImageBitmap(currentBitmap);
                // A detected street wheel without error is saved at once and uses one purchased
                // wheel. With purchasedWheelsCounter 3, the counter becomes 2 and isUserNeedToPay
                // false. With 1 or 0, it becomes 0 and isUserNeedToPay true.
                if (streetWheel && !hasError) {
                    // Clearing saveRequested keeps this automatic save silent. A later Save menu
                    // entry then shows the saved dialog instead of writing a second copy.
                    saveRequested = false;
                    saveImage();
                    int purchasedWheelsCounter = prefs.getInt("purchasedWheelsCounter", 0);
                    if (purchasedWheelsCounter > 1) {
                        prefsEditor.putBoolean("isUserNeedToPay", false);
                        prefsEditor.putInt("purchasedWheelsCounter", purchasedWheelsCounter - 1);
                    } else {
                        prefsEditor.putBoolean("isUserNeedToPay", true);
                        prefsEditor.putInt("purchasedWheelsCounter", 0);
                    }
                    prefsEditor.apply();
                }
            }
        }else {
            // Detection failed without an error: the retry count goes back to zero, and the
            // original is shown and also set as the mask through setMaskBitmap.
            if (!hasError) {
                fenrenor.retryCount = 0;
                currentBitmap = fenrenor.copyOriginalBitmap();
                fenrenor.addBitmap(currentBitmap);
                if (currentBitmap != null){
                    currentWheelView.setImageBitmap(currentBitmap);
                    fenrenor.setMaskBitmap(currentBitmap);
                }
            }else {
                // Error path: the retry count is reset, and the original is shown and assigned
                // straight to maskBitmap, but only when it is not recycled.
                fenrenor.retryCount = 0;
                currentBitmap = fenrenor.copyOriginalBitmap();
                fenrenor.addBitmap(currentBitmap);
                if (currentBitmap != null){
                    if (!currentBitmap.isRecycled()) {
                        fenrenor.maskBitmap = currentBitmap;
                    }
                    currentWheelView.setImageBitmap(currentBitmap);
                }
                // The text of this message is what makes its dismissal call startOver in
                // showMessageDialog, sending the user back to step one.
                showMessageDialog(getString(R.string.sorry_please_try_again_later));
            }
        }
    }
    /**
     * Leaves for StepTwoActivity marked as coming from step three, carrying the detection and
     * error flags. While a street wheel's bonus offer is pending, it shows the bonus dialog
     * instead, so every attempt to leave brings it up until the offer is answered.
     */
    public void backFunc(View v){
        if (streetWheel && fenrenor.bonusWheelOfferPending){
            showBonusWheelDialog();
        }else {
            v.startAnimation(clickAnimation);
            fenrenor.detectionDone = true;
            // The extras tell StepTwoActivity that it was reached neither from the guide nor from
            // step one.
            Intent intent = new Intent(appContext, StepTwoActivity.class);
            intent.putExtra("isBackFromGuide", false);
            intent.putExtra("isReachedFromStepOne", false);
            intent.putExtra("isSuccessfullyDetected", successfullyDetected);
            intent.putExtra("isReachedFromStepThree", true);
            intent.putExtra("isError", hasError);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Opens the options menu. Auto-hiding is blocked while the menu is open, and dismissing it
     * re-enables hiding and restarts the three-second countdown. A pending street wheel bonus
     * offer shows the bonus dialog instead.
     */
    public void showPopup(View v) {
        if (streetWheel && fenrenor.bonusWheelOfferPending){
            showBonusWheelDialog();
        }else {
            if (!popupShowing) {
                v.startAnimation(clickAnimation);
                popupShowing = true;
                hideToolbarAllowed = false;
                // The popup is anchored to the tapped view and reports its choices to
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(this, v);
                popup.setOnMenuItemClickListener(StepThreeActivity.this);
                popup.inflate(R.menu.popup_menu);
                // The item at index 1 is picked by position, not by id, so reordering popup_menu
                // moves the reduce label onto another entry.
                MenuItem item = popup.getMenu().getItem(1);
                if (fenrenor.wheelSizeIncreased) {
                    item.setTitle(R.string.reduce_wheel_size);
                }
                // selectedRimName must not be null here. Street wheels and the "NoName" wheel data get
                // no dealer entry.
                if (streetWheel || fenrenor.selectedRimName.equals("NoName")) {
                    popup.getMenu().removeItem(R.id.find_a_dealer);
                }
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        popupShowing = false;
                        hideToolbarAllowed = true;
                        hideTimer.cancel();
                        hideTimer.start();
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * Handles the popup choices. Every known id returns true. The navigation entries and the size
     * change close this screen with finish, except when the wheel size picker is shown.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveRequested = true;
                // Writes a file unless onCreate already saved one automatically, which happens for
                // a detected street wheel without error. In that case only the saved dialog is
                // shown.
                if (!streetWheel || !successfullyDetected || hasError) {
                    saveImage();
                }else {
                    showImageSavedDialog();
                }
                return true;
            case R.id.share:
                eventLogger.logEvent("3SI","Share Image");
                // Replaces the process VM policy with one built from an empty builder, so no VM
                // checks are active from here on.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                try {
                    // The share copy uses a fixed name in the external cache dir, so each share
                    // overwrites the previous one. JPEG quality 65 keeps it smaller than the
                    // quality 100 gallery save.
                    File file = new File(getExternalCacheDir(), "cartomized.jpeg");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    file.setReadable(true, false);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority string must match the FileProvider authority declared in the
                    // manifest; getUriForFile resolves the cache file only under that provider.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "app.fenrenor.provider", file));
                    intent.setType("image/*");
                    // The chooser titled share_with lets the user pick the target app. An
                    // IOException while writing is only printed, and no dialog appears.
                    startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            // Same target and extras as backFunc, except that isReachedFromStepThree is false
            // here.
            case R.id.change_wheels:
                eventLogger.logEvent("3CW","Change Wheels");
                fenrenor.detectionDone = true;
                Intent intent = new Intent(appContext, StepTwoActivity.class);
                intent.putExtra("isBackFromGuide", false);
                intent.putExtra("isReachedFromStepOne", false);
                intent.putExtra("isSuccessfullyDetected", successfullyDetected);
                intent.putExtra("isReachedFromStepThree", false);
                intent.putExtra("isError", hasError);
                startActivity(intent);
                finish();
                return true;
            case R.id.change_wheel_size:
                // Lowers the retry count by one but never below zero: 2 becomes 1, and 0 stays 0.
                if (fenrenor.retryCount > 0) fenrenor.retryCount--;
                // Toggles the enlarged state. Reducing passes wheelSizeStr 0. Increasing passes
                // 1,15 when usesPngEngineInput is set; otherwise it passes the stored size or
                // opens a picker dialog.
                if (fenrenor.wheelSizeIncreased){
                    eventLogger.logEvent("3RWS","Reduce Wheel Size");
                    fenrenor.wheelSizeIncreased = false;
                    Intent i = new Intent(appContext, ReplacementActivity.class);
                    i.putExtra("isReachedFromStepOne", false);
                    i.putExtra("isStreetWheel",streetWheel);
                    i.putExtra("rimCompanyName", rimCompanyName);
                    // rimName is the last three digits of the current time in milliseconds, so it
                    // ranges from 0 to 999; for example, 5123 gives 123.
                    i.putExtra("rimName", System.currentTimeMillis() % 1000 + "");
                    i.putExtra("isError", hasError);
                    i.putExtra("isSuccessfullyDetected", true);
                    i.putExtra("wheelSizeStr", "0");
                    startActivity(i);
                }else {
                    eventLogger.logEvent("3IWS","Increase Wheel Size");
                    // With usesPngEngineInput set, enlarging always passes the fixed size string
                    // 1,15 and never opens the picker.
                    if (fenrenor.usesPngEngineInput) {

                        fenrenor.wheelSizeIncreased = true;
                        Intent i = new Intent(appContext, ReplacementActivity.class);
                        i.putExtra("isReachedFromStepOne", false);
                        i.putExtra("isStreetWheel", streetWheel);
                        i.putExtra("rimCompanyName", rimCompanyName);
                        i.putExtra("rimName", System.currentTimeMillis() % 1000 + "");
                        i.putExtra("isError", hasError);
                        i.putExtra("isSuccessfullyDetected", true);
                        i.putExtra("wheelSizeStr", "1,15");

                        startActivity(i);
                    }else {
                        // When selectedWheelSize equals "0", the size comes from a picker dialog and
                        // this screen stays open. Any other value is passed on as the size string.
                        if (fenrenor.selectedWheelSize.equals("0")) {
                            if (!isFinishing()){
                                ViewGroup viewGroup = findViewById(android.R.id.content);
                                @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.wheel_size_alert_dialog, viewGroup, false);
                                final NumberPickerView picker = dialogView.findViewById(R.id.picker);
                                String wheelSize[] = {"13''","14''","15''","16''","17''","18''","19''","20''","21''","22''"};
                                // Lists 13'' to 22'' and preselects index 3, which is 16''. The
                                // confirm and cancel listeners receive this activity, and the
                                // confirm listener also gets the picker.
                                picker.setDisplayedValuesAndPickedIndex(wheelSize, 3, true);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                                dialogView.findViewById(R.id.continue_button).setOnClickListener(new StepThreeConfirmListener(this, picker));
                                dialogView.findViewById(R.id.cancel_button).setOnClickListener(new StepThreeCancelListener(this));
                                builder.setView(dialogView);
                                builder.setCancelable(true);
                                dialog = builder.create();
                                if (!isFinishing()) {
                                    dialog.show();
                                    // isLarge is true for the large and xlarge screen layout
                                    // classes, which get a narrower dialog below.
                                    boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                                    Window window = dialog.getWindow();
                                    if (window != null) {
                                        int width,height;
                                        // On API 30 and later, the usable size is the window
                                        // bounds minus the system bar insets, counted even while
                                        // the bars are hidden. Earlier versions read the display
                                        // metrics instead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            final WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                                            // Gets all excluding insets
                                            final WindowInsets windowInsets = metrics.getWindowInsets();
                                            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                                            int insetsWidth = insets.right + insets.left;
                                            int insetsHeight = insets.top + insets.bottom;

                                            final Rect bounds = metrics.getBounds();
                                            width = bounds.width() - insetsWidth;
                                            height = bounds.height() - insetsHeight;
                                        }else {
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                            width = metrics.widthPixels;
                                            height = metrics.heightPixels;
                                        }
                                        // This dialog spans the full usable width, or half of it
                                        // on large screens. In landscape the height is used
                                        // instead: a usable height of 1000 px gives 500 on a large
                                        // screen and 1000 otherwise.
                                        width = (int)(isLarge ? width*0.5: width);
                                        // layoutHeight keeps whatever height the window attributes
                                        // already hold, so only the width is changed.
                                        int layoutHeight = window.getAttributes().height;
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                            width = (int)(isLarge ? height*0.5: height);
                                        }
                                        //this set the layout according to the percentage calculated above
                                        WindowManager.LayoutParams lp=window.getAttributes();
                                        // The dim amount is written into the window's attribute
                                        // object before setLayout applies the new size.
                                        lp.dimAmount=0.8f;
                                        window.setLayout(width,layoutHeight);
                                    }
                                }
                            }
                            // Stay on this screen while the wheel size dialog is open
                            return true;
                        }else {

                            // Any stored size other than 0 is passed on as wheelSizeStr, and the
                            // enlarged state is set.
                            Intent i = new Intent(appContext, ReplacementActivity.class);
                            fenrenor.wheelSizeIncreased = true;
                            i.putExtra("isReachedFromStepOne", false);
                            i.putExtra("isStreetWheel", streetWheel);
                            i.putExtra("rimCompanyName", rimCompanyName);
                            i.putExtra("rimName", System.currentTimeMillis() % 1000 + "");
                            i.putExtra("isError", hasError);
                            i.putExtra("isSuccessfullyDetected", true);
                            i.putExtra("wheelSizeStr", fenrenor.selectedWheelSize);

                            startActivity(i);
                        }
                    }
                }
                // Reached by the reduce path and by both increase paths that skip the picker. The
                // picker path returned above, so this screen stays open under its dialog.
                finish();
                return true;
            case R.id.start_over:
                startOver();
                return true;
            // Opens the dealer search page with the selected rim name as the query value. Any
            // exception, including no app to handle the view intent, shows the connection error
            // message.
            case R.id.find_a_dealer:
                try {
                    String url = "https://dealer-finder.example/find-a-deal/?wdata="+fenrenor.selectedRimName;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }catch (Exception e){
                    showMessageDialog(getString(R.string.connection_error));
                }
                return true;
            default:
                // Unrecognised ids are reported as not handled.
                return false;
        }
    }
    /**
     * Writes currentBitmap to the gallery. The permission checked depends on the API level:
     * WRITE_EXTERNAL_STORAGE below 33 and READ_MEDIA_IMAGES from 33. If it is missing, this method
     * only requests it with code 2, and onRequestPermissionsResult repeats the write once it is
     * granted.
     */
    public final void saveImage(){
        eventLogger.logEvent("3SAI","Save Image");
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(StepThreeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(StepThreeActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{ Manifest.permission.READ_MEDIA_IMAGES};
            }else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            ActivityCompat.requestPermissions(this,
                    permissions, 2);
        }else {
            // Names range from "Fenrenor0.jpg" to "Fenrenor9999.jpg", so two saves can pick
            // the same name.
            Random generator = new Random();
            int i = generator.nextInt(10000);
            String fName = "Fenrenor" + i + ".jpg";
            // From API 29, the file goes through MediaStore into Pictures/Fenrenor. A null insert
            // result or an IOException shows the save error message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = appContext.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Fenrenor");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    if (imageUri != null) {
                        OutputStream fos = resolver.openOutputStream(imageUri);
                        // Quality 100 keeps the gallery copy at full JPEG quality, unlike the 65
                        // used for sharing.
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        // The saved dialog follows only a user-requested save, not the automatic
                        // one from onCreate.
                        if (saveRequested)
                            showImageSavedDialog();
                    }else {
                        showMessageDialog(getString(R.string.save_image_error));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessageDialog(getString(R.string.save_image_error));
                }
            }else {
                // Before API 29, the file is written directly into the public Pictures/Fenrenor
                // folder, replacing any file that already has the same random name.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fenrenor");
                // mkdirs creates the folder on first use. Any failure while writing inside the try
                // block shows the save error message.
                file.mkdirs();
                File imagefile = new File(file, fName);
                if (imagefile.exists()) {
                    imagefile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(imagefile);
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    //added bonus, makes the file appear in Android phone Gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(imagefile);
                    intent.setData(contentUri);
                    sendBroadcast(intent);
                    if (saveRequested)
                        showImageSavedDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog(getString(R.string.save_image_error));
                }
            }
        }
    }
    /**
     * Asks the runtime for a garbage collection after teardown. The runtime treats this only as a
     * hint.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Shows a one-button message in the custom layout. When the text is
     * sorry_please_try_again_later, dismissing the dialog, by the button or by cancelling, calls
     * startOver. Any other text just closes the dialog.
     */
    public final void showMessageDialog(final String message){
        if (!isFinishing()){
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // Inflating against the content view with attach set to false gives the layout its
            // parent's layout params without adding it to the screen.
            @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView msgTv = dialogView.findViewById(R.id.msg_tv);
            msgTv.setText(message);
            Button buttonOk = dialogView.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    // Dismisses the dialog held in the shared field, which is this one unless
                    // another dialog replaced it in the meantime.
                    dialog.dismiss();
                }
            });
            builder.setView(dialogView);
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Matching is by text, so any message equal to that string triggers the
                    // restart, whichever caller showed it.
                    if (message.equals(getString(R.string.sorry_please_try_again_later))) {
                        startOver();
                    }
                }
            });
            if (!isFinishing()) {
                dialog.show();
                boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                Window window = dialog.getWindow();
                if (window != null) {
                    int width,height;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                        // Gets all excluding insets
                        final WindowInsets windowInsets = metrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        int insetsWidth = insets.right + insets.left;
                        int insetsHeight = insets.top + insets.bottom;

                        final Rect bounds = metrics.getBounds();
                        width = bounds.width() - insetsWidth;
                        height = bounds.height() - insetsHeight;
                    }else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        width = metrics.widthPixels;
                        height = metrics.heightPixels;
                    }
                    // Width is 80 percent of the usable width, or 50 percent on large screens. In
                    // landscape the same shares of the height are used instead. For example, a
                    // 1080 px wide portrait phone gets 864 px.
                    width = (int)(isLarge ? width*0.5: width*0.8);
                    int layoutHeight = window.getAttributes().height;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        width = (int)(isLarge ? height*0.5: height*0.8);
                    }
                    //this set the layout according to the percentage calculated above
                    WindowManager.LayoutParams lp=window.getAttributes();
                    lp.dimAmount=0.8f;
                    window.setLayout(width,layoutHeight);
                }
            }
        }
    }
    /**
     * Confirms a gallery save with the same layout, button and sizing as showMessageDialog, but
     * with no dismiss action.
     */
    public final void showImageSavedDialog(){
        if (!isFinishing()){
            ViewGroup viewGroup = findViewById(android.R.id.content);
            @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView msgTv = dialogView.findViewById(R.id.msg_tv);
            msgTv.setText(getString(R.string.image_saved_to_gallery));
            Button buttonOk = dialogView.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                }
            });
            builder.setView(dialogView);
            builder.setCancelable(true);
            dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
                boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                Window window = dialog.getWindow();
                if (window != null) {
                    int width,height;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                        // Gets all excluding insets
                        final WindowInsets windowInsets = metrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        int insetsWidth = insets.right + insets.left;
                        int insetsHeight = insets.top + insets.bottom;

                        final Rect bounds = metrics.getBounds();
                        width = bounds.width() - insetsWidth;
                        height = bounds.height() - insetsHeight;
                    }else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        width = metrics.widthPixels;
                        height = metrics.heightPixels;
                    }
                    width = (int)(isLarge ? width*0.5: width*0.8);
                    int layoutHeight = window.getAttributes().height;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        width = (int)(isLarge ? height*0.5: height*0.8);
                    }
                    //this set the layout according to the percentage calculated above
                    WindowManager.LayoutParams lp=window.getAttributes();
                    lp.dimAmount=0.8f;
                    window.setLayout(width,layoutHeight);
                }
            }
        }
    }
    /**
     * Resets the application's sessionStarted flag and displayIndex, opens StepOneActivity marked
     * as coming from step three, and closes this screen.
     */
    public final void startOver(){
        eventLogger.logEvent("3SO","Start Over");
        fenrenor.sessionStarted = false;
        fenrenor.displayIndex = 0;
        Intent intent = new Intent(appContext, StepOneActivity.class);
        intent.putExtra("isBackFromStep2", false);
        intent.putExtra("isReachedFromStepThree",true);
        intent.putExtra("isFirstCreated",false);
        startActivity(intent);
        finish();
    }
    /**
     * Asks whether the user likes the result and offers a free wheel, with the headline text
     * carrying the dialog's state. Yes grants the wheel at once. No grants it only when
     * isDemoVideoEnded is set; otherwise it switches to the watch-demo text. The third button
     * reads that text to decide between opening the demo and closing.
     */
    public final void showBonusWheelDialog(){
        if (!isFinishing()){
            ViewGroup viewGroup = findViewById(android.R.id.content);
            @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_get_bonus_wheel, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            final TextView headline = dialogView.findViewById(R.id.headline);
            final Button thankYouBtn = dialogView.findViewById(R.id.thankYouOrWatchDemoBtn);
            final Button noBtn = dialogView.findViewById(R.id.noBtn);
            final Button yesBtn = dialogView.findViewById(R.id.yesBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    eventLogger.logEvent("3LR","User like result");
                    headline.setText(R.string.great_get_another_one_for_free);
                    thankYouBtn.setVisibility(View.VISIBLE);
                    yesBtn.setVisibility(View.INVISIBLE);
                    noBtn.setVisibility(View.INVISIBLE);
                    // Clearing the pending offer stops backFunc, showPopup and onBackPressed from
                    // reopening this dialog.
                    fenrenor.bonusWheelOfferPending = false;
                    prefsEditor.putBoolean("isUserNeedToPay", false);
                    // A free wheel is stored as isUserNeedToPay false with a counter of 1. Both
                    // puts share one editor, so the single apply saves them together.
                    prefsEditor.putInt("purchasedWheelsCounter", 1).apply();
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    eventLogger.logEvent("3NLR","User doesn't like Result");
                    if (prefs.getBoolean("isDemoVideoEnded", false)) {
                        headline.setText(R.string.get_another_one_for_free);
                        prefsEditor.putBoolean("isUserNeedToPay", false);
                        prefsEditor.putInt("purchasedWheelsCounter", 1).apply();
                    } else {
                        // Without a finished demo, no wheel is granted yet. The changed headline
                        // makes the third button open the demo instead of closing.
                        headline.setText(R.string.watch_demo_and_get_free_wheel);
                    }
                    thankYouBtn.setVisibility(View.VISIBLE);
                    yesBtn.setVisibility(View.INVISIBLE);
                    noBtn.setVisibility(View.INVISIBLE);
                    fenrenor.bonusWheelOfferPending = false;
                }
            });
            thankYouBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    // Opening the demo grants the free wheel first and leaves this dialog open
                    // behind WatchDemoActivity.
                    if (headline.getText() != null && headline.getText().toString().equals(getString(R.string.watch_demo_and_get_free_wheel))) {
                        prefsEditor.putBoolean("isUserNeedToPay", false);
                        prefsEditor.putInt("purchasedWheelsCounter", 1).apply();
                        Intent intent = new Intent(StepThreeActivity.this, WatchDemoActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other headline simply closes the dialog.
                        dialog.dismiss();
                    }
                }
            });
            builder.setView(dialogView);
            builder.setCancelable(true);
            dialog = builder.create();
            // Sets a dismiss listener that does nothing, so closing this dialog triggers no
            // follow-up.
            dialog.setOnDismissListener(new EmptyDismissListener());
            if (!isFinishing()) {
                dialog.show();
                boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                Window window = dialog.getWindow();
                if (window != null) {
                    int width,height;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                        // Gets all excluding insets
                        final WindowInsets windowInsets = metrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        int insetsWidth = insets.right + insets.left;

                        final Rect bounds = metrics.getBounds();
                        width = bounds.width() - insetsWidth;
                    }else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        width = metrics.widthPixels;
                    }
                    // This dialog is wider than the message dialogs: 85 percent of the usable
                    // width, or 60 percent on large screens. It gets no landscape adjustment and a
                    // lighter dim of 0.4, and its height keeps the window's own value.
                    width = (int)(isLarge ? width*0.6: width*0.85);
                    height = window.getAttributes().height;
                    //this set the layout according to the percentage calculated above
                    WindowManager.LayoutParams lp=window.getAttributes();
                    lp.dimAmount=0.4f;
                    window.setLayout(width,height);
                }
            }
        }
    }

    /**
     * Same handling as backFunc, but without the click animation.
     */
    @Override
    public final void onBackPressed() {
        if (streetWheel && fenrenor.bonusWheelOfferPending){
            showBonusWheelDialog();
        }else {
            fenrenor.detectionDone = true;
            Intent intent = new Intent(appContext, StepTwoActivity.class);
            intent.putExtra("isBackFromGuide", false);
            intent.putExtra("isReachedFromStepOne", false);
            intent.putExtra("isSuccessfullyDetected", successfullyDetected);
            intent.putExtra("isReachedFromStepThree", true);
            intent.putExtra("isError", hasError);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clearing the flag on return keeps a flag left set while the screen was away from
        // blocking showPopup.
        popupShowing = false;
    }

    public String wheelSizeCode = "0";
    public String wheelSizeLabel = "0";

    /**
     * Handles request code 2 from saveImage. A grant repeats saveImage's write with a new random
     * name. An empty result array counts as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check which request we're responding to
        if (requestCode == 2) {
            // Make sure the request was successful
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Random generator = new Random();
                int i = generator.nextInt(10000);
                String fName = "Fenrenor" + i + ".jpg";
                // Same MediaStore write into Pictures/Fenrenor as in saveImage, used from API 29
                // on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = appContext.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Fenrenor");
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try {
                        if (imageUri != null) {
                            OutputStream fos = resolver.openOutputStream(imageUri);
                            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            // After a granted request too, the saved dialog appears only when the
                            // Save menu entry started the save.
                            if (saveRequested)
                                showImageSavedDialog();
                        } else {
                            showMessageDialog(getString(R.string.save_image_error));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMessageDialog(getString(R.string.save_image_error));
                    }
                } else {
                    // Same direct file write and media scan as saveImage uses before API 29.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fenrenor");
                    file.mkdirs();
                    File imagefile = new File(file, fName);
                    if (imagefile.exists()) {
                        imagefile.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(imagefile);
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();

                        //added bonus, makes the file appear in Android phone Gallery
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(imagefile);
                        intent.setData(contentUri);
                        sendBroadcast(intent);
                        if (saveRequested)
                            showImageSavedDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(getString(R.string.save_image_error));
                    }
                }
            } else {
                String msg = getString(R.string.turn_on_storage);
                // Only point to the settings once the permission can no longer be requested
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_MEDIA_IMAGES)) {
                    // The system still expects a rationale for this permission, so the denial ends
                    // here with no message.
                    return;
                }
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                // The settings dialog passes this activity to OpenSettingsListener for its button
                // and has no dismiss action of its own.
                if (!isFinishing()) {
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(StepThreeActivity.this).inflate(R.layout.custom_alert_settings_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StepThreeActivity.this, R.style.CustomAlertDialog);
                    TextView msgTv = dialogView.findViewById(R.id.msg_tv);
                    msgTv.setText(msg);
                    Button settingsButton = dialogView.findViewById(R.id.openSettingsBtn);
                    settingsButton.setOnClickListener(new OpenSettingsListener(StepThreeActivity.this));
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    dialog = builder.create();
                    if (!isFinishing())
                        dialog.show();
                }
            }
        }
    }
}
