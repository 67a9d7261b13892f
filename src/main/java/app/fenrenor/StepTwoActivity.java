/*
 * Shows a fixed catalogue of wheel rims in a grid and lets the user either try a catalogue rim or
 * upload a photo of their own wheel. The upload path is gated by privacy consent, runtime
 * permissions, network checks and a purchase. A camera or gallery image goes through startCrop to
 * the crop launcher. loadCroppedBitmap then hands the result to the shared Fenrenor application
 * object and starts ReplacementLauncher on a new thread. Every dialog is stored in the one dialog
 * field, and boolean guards such as isActionInProgress block repeated taps until a dismiss
 * listener or onResume clears them.
 */
package app.fenrenor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventLogger;
import network.NetworkUtils;

import com.google.firebase.database.FirebaseDatabase;

import app.billing.BillingSetupListener;
import app.billing.PrivacyAgreeListener;
import app.billing.PrivacyDeclineListener;
import app.billing.PrivacyPolicyClickListener;
import app.billing.ReplacementLauncher;
import app.billing.RimClickListener;
import app.billing.RimItem;
import app.billing.RimLongClickListener;
import app.billing.RimSelectListener;
import app.billing.RimViewHolder;
import app.billing.SelectionCounterListener;
import app.billing.StepTwoDismissListener;
import app.billing.StepTwoFeedbackListener;
import app.billing.StepTwoImproveListener;
import app.billing.StepTwoLoveListener;
import app.billing.StepTwoCloseListener;
import app.billing.StepTwoRateListener;

import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.measurement.tasks.h_2;

/**
 * Every way out of this screen starts another step activity and then calls finish(), so the
 * instance state below lasts for one visit only and is rebuilt from intent extras in onCreate.
 * Values that must outlive a visit, such as the filter state and the scroll position, are kept on
 * the Fenrenor application object instead.
 */
public class StepTwoActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public RimAdapter adapter;
    public RimAdapter filteredAdapter;
    public RecyclerView recyclerView;
    public Fenrenor fenrenor;
    public boolean isReachedFromStepOne;
    public boolean isReachedFromStepThree;
    public boolean isSuccessfullyDetected;
    public boolean isOneWheelDetected;
    public boolean isError;
    public boolean isPrivacyAccepted;
    public boolean isBackFromGuide;
    public String lastPath;
    public String lastKey;
    public String lastUrl;
    public EventLogger analytics;
    public com.android.billingclient.api.a_2 billingClient;
    public String purchaseToken;
    public h_2 purchasesUpdatedListener;
    public String lastMessage;
    public boolean isResumed;
    /**
     * Created once in onCreate; showBottomSheet replaces its content view on each call, so
     * repeated opens reuse this one dialog with freshly inflated buttons and freshly set
     * listeners.
     */
    public BottomSheetDialog bottomSheetDialog;
    public w1.d acknowledgeParams;
    public w1.e_2 acknowledgeListener;
    /**
     * Obtained once from prefs in onCreate and reused by the purchase callback; apply() updates
     * the in-memory preferences at once and writes to disk in the background, so later prefs reads
     * in this process already see the new values.
     */
    public SharedPreferences.Editor editor;
    public String youtubeUrl;
    public FirebaseDatabase database;
    public boolean isTipsClicked;
    public boolean isCancelClicked;
    public FloatingActionButton floatingButton;
    public int filterCount;
    public boolean isAnyFilterSelected;
    public ViewGroup contentRoot;
    /**
     * Written on worker threads from NetworkUtils.isInternetAvailable() and then read inside a
     * runOnUiThread callback. Code that acts on a true value sets it back to false, so the next
     * check has to probe again instead of reusing an old result.
     */
    public boolean isInternetAvailable;
    /**
     * Tracks only the latest temp JPEG. For the camera path the capture is written into it and the
     * crop overwrites it in place; for the gallery path it is a fresh crop destination. Either way
     * loadCroppedBitmap deletes the file once it has been decoded.
     */
    public File cameraImageFile;
    public ActivityResultLauncher<Intent> pickImageLauncher;
    public Handler handler;
    public ActivityResultLauncher<Intent> takePhotoLauncher;
    public ImageView imageView;
    public ActivityResultLauncher<Intent> cropLauncher;
    public ImageButton imageButton;
    public Context appContext;
    /**
     * Holds whichever dialog was built last. Every show method overwrites it, and the button
     * handlers call dialog.dismiss() on this field at click time, so they close the dialog that is
     * current when tapped.
     */
    public AlertDialog dialog;
    public Bitmap selectedBitmap;
    /**
     * Tap guards: each is set to true when its action starts so further taps are ignored. onResume
     * clears isSettingsOpening and isActionInProgress, and several dismiss listeners also clear
     * isActionInProgress.
     */
    public boolean isSettingsOpening = false;
    public boolean isActionInProgress = false;
    public boolean isFilterOpening = false;
    /**
     * One shared fade from full opacity to 0.7, started on the tapped view by nearly every button
     * handler as tap feedback.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.7F);
    /**
     * Stays null until initRims fills it; initRims checks for null, so the catalogue is built only
     * once per activity instance.
     */
    public ArrayList<RimItem> rims = null;
    /**
     * Both lists are cleared every time showFilterDialog opens, so a new filter run starts from
     * empty results.
     */
    public ArrayList<RimItem> sizeMatchedRims = new ArrayList<>();
    public ArrayList<RimItem> filteredRims = new ArrayList<>();
    public List<String> sortedBolts = null;
    public boolean filterEnabled = false;
    public String selectedBolt = "";

    // Re-authenticates once the network becomes available again
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kick off a background thread to perform the work
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isInternetAvailable = NetworkUtils.isInternetAvailable();
                    // generate a runnable that makes the callback on the
                    // main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only when the probe succeeded and youtubeUrl is still null. The
                            // flag is cleared before authenticate(false), which signs in without
                            // showing the wait dialog, so the next connectivity broadcast has to
                            // probe again before it can trigger another sign-in.
                            if (isInternetAvailable && youtubeUrl == null) {
                                isInternetAvailable = false;
                                authenticate(false);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Builds and shows the size filter dialog. It creates one styled checkbox per size label, all
     * sharing one SelectionCounterListener that also receives the continue button. It then hands
     * the checkboxes, empty label and bolt collections, radio group, layout params and typeface to
     * the continue button's SizeFilterClickListener. Nothing happens if the activity is already
     * finishing, and the finishing check is repeated just before show().
     */
    public static void showFilterDialog(StepTwoActivity stepTwoActivity) {
        if (!stepTwoActivity.isFinishing()) {
            // Cleared first so results from an earlier filter run do not mix with this one.
            stepTwoActivity.sizeMatchedRims.clear();
            stepTwoActivity.filteredRims.clear();
            //creating the dialog filter that will appear when clicking the filter floating button
            android.view.ViewGroup rootView = stepTwoActivity.findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(stepTwoActivity).inflate(R.layout.custom_alert_filter_wheel, rootView, false);
            Button b = dialogView.findViewById(R.id.continue_button);
            LinearLayout layout = dialogView.findViewById(R.id.checkboxes_linear_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean isFirstPlace;
            Locale locale = Locale.getDefault();
            int direction = TextUtils.getLayoutDirectionFromLocale(locale);
            // The margin and padding go on the side where text starts. LTR locales get a 20 px
            // left margin and 10 px left padding on each checkbox. RTL locales get the same values
            // on the right.
            if (direction == View.LAYOUT_DIRECTION_LTR) {
                isFirstPlace = true;
            } else
                isFirstPlace = false;

            if (isFirstPlace) {
                lp.setMargins(20, 5, 0, 0);
            } else
                lp.setMargins(0, 5, 20, 0);

            // Loaded from the app assets on every open; the same Typeface is set on each checkbox
            // and also passed to SizeFilterClickListener.
            Typeface typeFace = Typeface.createFromAsset(stepTwoActivity.getAssets(), "fonts/Poppins-Regular.ttf");
            ArrayList<CheckBox> checkBoxArrayList = new ArrayList<>();
            // The radio group and its button list start empty here and are only handed on to
            // SizeFilterClickListener, together with rimSelectListener.
            RadioGroup radioGroup = new RadioGroup(stepTwoActivity.appContext);
            ArrayList<RadioButton> radioButtons = new ArrayList<>();

            // the available rim sizes range from 14 to 24 inches
            List<String> rimSizes = new ArrayList<>(Arrays.asList("14''", "15''", "16''", "17''", "18''", "19''", "20''", "21''", "22''", "23''", "24''"));
            HashSet<String> selectedBolts = new HashSet<>();
            // Reset for each opening, so the selection count and the any-selected flag reflect
            // only the checkboxes of this dialog.
            stepTwoActivity.filterCount = 0;
            stepTwoActivity.isAnyFilterSelected = false;

            // Both listeners are single instances that receive the continue button. Only
            // selectionCounterListener is attached to the checkboxes here; rimSelectListener is
            // passed on unused to SizeFilterClickListener.
            SelectionCounterListener selectionCounterListener = new SelectionCounterListener(stepTwoActivity, b);
            RimSelectListener rimSelectListener = new RimSelectListener(stepTwoActivity, b);
            // Walks the eleven labels in list order, so the checkboxes are added from 14'' to 24''
            // and share the same layout params lp.
            for (int i = 0; i < rimSizes.size(); i++) {
                // dynamically creation of checkbox according to the each item in the rim sizes array
                CheckBox checkBox = new CheckBox(stepTwoActivity.getApplicationContext());
                checkBox.setButtonTintList(stepTwoActivity.getColorStateList(R.color.color_dark_red));
                checkBox.setText(rimSizes.get(i));
                if (isFirstPlace) {
                    checkBox.setPadding(10, 0, 0, 0);
                } else
                    checkBox.setPadding(0, 0, 10, 0);
                checkBox.setTextColor(stepTwoActivity.getColor(R.color.color_white));
                checkBox.setTypeface(typeFace);
                checkBox.setTextSize(17);

                // handling change in the count of selection
                checkBox.setOnCheckedChangeListener(selectionCounterListener);
                layout.addView(checkBox, lp);
                checkBoxArrayList.add(checkBox);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(stepTwoActivity, R.style.CustomAlertDialog);
            ArrayList<String> checkedLabels = new ArrayList<>();
            // checkedLabels and selectedBolts start empty here; all of the dialog's pieces are
            // passed to the listener so it can work on this same dialog view.
            b.setOnClickListener(new SizeFilterClickListener(stepTwoActivity, checkBoxArrayList, checkedLabels, selectedBolts, dialogView, b, layout, isFirstPlace, typeFace,
                    rimSelectListener, radioGroup, radioButtons, lp));
            builder.setView(dialogView);
            builder.setCancelable(true);
            stepTwoActivity.dialog = builder.create();

            // Attached before show(); because the dialog is cancelable, this listener also runs
            // after a back press or an outside tap, not only after a button closes it.
            stepTwoActivity.dialog.setOnDismissListener(new StepTwoDismissListener(stepTwoActivity));
            if (!stepTwoActivity.isFinishing()) {
                stepTwoActivity.dialog.show();
                // Large and xlarge screen size buckets count as tablets. The two comparisons are
                // joined with a non-short-circuit |, which evaluates both sides and gives the same
                // result as ||.
                boolean isTablet = (stepTwoActivity.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE |
                        (stepTwoActivity.getResources().getConfiguration().screenLayout
                                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

                Window window = stepTwoActivity.dialog.getWindow();
                if (window != null) {
                    int width;
                    // On API 30 and above, the usable width is the window bounds minus the left
                    // and right system bar insets. Older releases fall back to the deprecated
                    // display metrics width.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowMetrics windowMetrics = window.getWindowManager().getCurrentWindowMetrics();
                        WindowInsets windowInsets = windowMetrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        width = windowMetrics.getBounds().width() - insets.left - insets.right;
                    } else {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        @SuppressWarnings("deprecation")
                        Display display = window.getWindowManager().getDefaultDisplay();
                        display.getMetrics(displayMetrics);
                        width = displayMetrics.widthPixels;
                    }
                    // Tablets get 40% of that width and phones 75%. For a 1080 px wide phone, the
                    // dialog becomes (int)(1080 * 0.75) = 810 px. The height keeps whatever value
                    // the window attributes already hold.
                    int dialogWindowWidth = (int) (width * (isTablet ? 0.40 : 0.75));
                    int dialogWindowHeight = window.getAttributes().height;

                    // The dim amount is changed directly on the live attributes object, which
                    // setLayout then dispatches to the window together with the new width and
                    // height.
                    window.getAttributes().dimAmount = 0.8f;
                    window.setLayout(dialogWindowWidth, dialogWindowHeight);

                }
            }
        }

    }

    // This method is responsible for filling the list of wheels shown in the recycler view.
    public final void initRims() {
        // The null guard makes any repeated call a no-op. Each RimItem gets two drawable ids, a
        // brand label, its number within that brand as a string, a display name, its sizes joined
        // by '_' using the same labels as the filter checkboxes, and a size map object. The
        // adapter shows image3dRes and chooseRim decodes image2dRes. The add order is the grid
        // order, and showWarningDialog uses rims.get(0).
        if (this.rims == null) {
            this.rims = new ArrayList<>();
            // BBS
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_1, R.drawable.bbs_rim_2d_1, "BBS", "1", "BBS SR VOLCANO Grey", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_2, R.drawable.bbs_rim_2d_2, "BBS", "2", "BBS SR HIMALAYA Satin Grey", "16''_17''_18''_19''", new WheelSizeMap16To19()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_3, R.drawable.bbs_rim_2d_3, "BBS", "3", "BBS FI-R Satin Bronze", "19''_20''_21''", new WheelSizeMap19To21()));
            // Entries with the same size string can carry different size map classes; compare this
            // entry with the previous one. The map object is therefore chosen per entry, not
            // derived from the string.
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_4, R.drawable.bbs_rim_2d_4, "BBS", "4", "BBS FI-R Platinum Silver", "19''_20''_21''", new WheelSizeMapCl19To21()));
            // Some size strings skip sizes; 19''_20''_22'' has no 21'', and such lists use their
            // own size map classes.
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_5, R.drawable.bbs_rim_2d_5, "BBS", "5", "BBS SV Black", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_6, R.drawable.bbs_rim_2d_6, "BBS", "6", "BBS SV Titanium", "19''_20''_22''", new WheelSizeMapSparse19To22Variant()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_7, R.drawable.bbs_rim_2d_7, "BBS", "7", "BBS SX Crystal Black", "17''_18''_19''_20''", new WheelSizeMap17To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_8, R.drawable.bbs_rim_2d_8, "BBS", "8", "BBS SX Platinum Silver Diamond-Cut", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_9, R.drawable.bbs_rim_2d_9, "BBS", "9", "BBS SUPER RS Gold", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_10, R.drawable.bbs_rim_2d_10, "BBS", "10", "BBS SUPER RS Brilliant Silver", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_11, R.drawable.bbs_rim_2d_11, "BBS", "11", "BBS CI-R Platinum Silver", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_12, R.drawable.bbs_rim_2d_12, "BBS", "12", "BBS XA Black", "18''_19''_20''", new WheelSizeMap18To20Variant()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_13, R.drawable.bbs_rim_2d_13, "BBS", "13", "BBS LM Gold", "17''_18''_19''_20''", new WheelSizeMap17To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_14, R.drawable.bbs_rim_2d_14, "BBS", "14", "BBS LM Brilliant Silver", "17''_18''_19''_20''_21''", new WheelSizeMap17To21()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_15, R.drawable.bbs_rim_2d_15, "BBS", "15", "BBS CH-R N\u00fcrburgring Edition Satin Black", "18''_19''_20''", new WheelSizeMap18To20Second()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_16, R.drawable.bbs_rim_2d_16, "BBS", "16", "BBS CH-R II Satin Bronze", "20''_21''_22''", new WheelSizeMap20To22()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_17, R.drawable.bbs_rim_2d_17, "BBS", "17", "BBS CH-R II Satin Black", "20''_21''_22''", new WheelSizeMap20To22()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_18, R.drawable.bbs_rim_2d_18, "BBS", "18", "BBS CH-R Brilliant Silver", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_19, R.drawable.bbs_rim_2d_19, "BBS", "19", "BBS CH-R II Satin Platinum", "20''_21''_22''", new WheelSizeMap20To22()));
            this.rims.add(new RimItem(R.drawable.bbs_rim_3d_20, R.drawable.bbs_rim_2d_20, "BBS", "20", "BBS LM Diamond Black", "18''_19''_20''", new WheelSizeMap18To20()));
            /* End of BBS brand */
            /* Start of OZ brand */
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_1, R.drawable.oz_rim_2d_1, "OZ", "1", "OZ MSW 48 Gloss Black Full Polished", "16''_17''_18''_19''_20''_21''", new WheelSizeMap16To21()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_2, R.drawable.oz_rim_2d_2, "OZ", "2", "OZ MSW 48 Matt Black", "16''_17''_18''_19''_20''_21''", new WheelSizeMap16To21()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_3, R.drawable.oz_rim_2d_3, "OZ", "3", "OZ MSW 71 Gloss Dark Grey", "17''_18''_19''", new WheelSizeMap17To19Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_4, R.drawable.oz_rim_2d_4, "OZ", "4", "OZ MSW 71 Gloss Black", "17''_18''_19''", new WheelSizeMap17To19Second()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_5, R.drawable.oz_rim_2d_5, "OZ", "5", "OZ Superturismo WRC", "14''_15''_16''_17''_18''", new WheelSizeMap14To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_6, R.drawable.oz_rim_2d_6, "OZ", "6", "OZ Superturismo GT Matt Black", "14''_15''_16''_17''_18''_19''", new WheelSizeMap14To19()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_7, R.drawable.oz_rim_2d_7, "OZ", "7", "OZ MSW 86 Black Full Polished", "15''_16''_17''_18''", new WheelSizeMap15To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_8, R.drawable.oz_rim_2d_8, "OZ", "8", "OZ MSW 86 Full Silver", "15''_16''_17''", new WheelSizeMap15To17()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_9, R.drawable.oz_rim_2d_9, "OZ", "9", "OZ X5B Matt Graphite", "16''_17''_18''_19''", new WheelSizeMap16To19Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_10, R.drawable.oz_rim_2d_10, "OZ", "10", "OZ X5B Matt Black", "16''_17''_18''_19''", new WheelSizeMap16To19Second()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_11, R.drawable.oz_rim_2d_11, "OZ", "11", "OZ Italia 150 Matt Dark Graphite", "17''_18''_19''", new WheelSizeMap17To19Third()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_12, R.drawable.oz_rim_2d_12, "OZ", "12", "OZ Italia 150 Matt Black", "17''_18''_19''", new WheelSizeMap17To19Fourth()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_13, R.drawable.oz_rim_2d_13, "OZ", "13", "OZ MSW 47 Full Silver", "17''_18''_19''", new WheelSizeMap17To19Fifth()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_14, R.drawable.oz_rim_2d_14, "OZ", "14", "OZ MSW 47 Matt Dark Titanium", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_15, R.drawable.oz_rim_2d_15, "OZ", "15", "OZ MSW Cross Over Black Full Polished", "16''_17''_18''_19''", new WheelSizeMap16To19()));
            // A single size is written without any '_' separator, for example 17''.
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_16, R.drawable.oz_rim_2d_16, "OZ", "16", "OZ MSW 46 Matt Black Full Polished", "17''", new WheelSizeMap17Only()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_17, R.drawable.oz_rim_2d_17, "OZ", "17", "OZ MSW 82 Matt Gun Metal Full Polished", "18''_20''", new WheelSizeMapSparse18To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_18, R.drawable.oz_rim_2d_18, "OZ", "18", "OZ Monaco HLT Grigio Corsa", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_19, R.drawable.oz_rim_2d_19, "OZ", "19", "OZ Aspen HLT Matt Black Diamond-Cut", "20''_21''", new WheelSizeMap20To21()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_20, R.drawable.oz_rim_2d_20, "OZ", "20", "OZ Lounge 10 Matt Black Diamond-Cut", "16''_17''_18''", new WheelSizeMap16To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_21, R.drawable.oz_rim_2d_21, "OZ", "21", "OZ Ultraleggera HLT Matt Graphite", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_22, R.drawable.oz_rim_2d_22, "OZ", "22", "OZ Ultraleggera HLT Orange", "19''_20''", new WheelSizeMap19To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_23, R.drawable.oz_rim_2d_23, "OZ", "23", "OZ Omnia Grigio Corsa Bright", "17''_18''", new WheelSizeMap17To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_24, R.drawable.oz_rim_2d_24, "OZ", "24", "OZ Veloce GT Gloss Black Diamond Lip", "17''_18''", new WheelSizeMap17To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_25, R.drawable.oz_rim_2d_25, "OZ", "25", "OZ Alleggerita HLT Gloss Black", "16''_17''_18''", new WheelSizeMap16To18Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_26, R.drawable.oz_rim_2d_26, "OZ", "26", "OZ Alleggerita HLT Matt Blue", "16''_17''_18''", new WheelSizeMap16To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_27, R.drawable.oz_rim_2d_27, "OZ", "27", "OZ Alleggerita HLT Star Silver", "16''_17''_18''", new WheelSizeMap16To18()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_28, R.drawable.oz_rim_2d_28, "OZ", "28", "OZ Ares Matt Blue", "20''_21''", new WheelSizeMap20To21Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_29, R.drawable.oz_rim_2d_29, "OZ", "29", "OZ Zeus Matt Black", "19''_20''_21''", new WheelSizeMap19To21Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_30, R.drawable.oz_rim_2d_30, "OZ", "30", "OZ Zeus Race Gold", "20''_21''", new WheelSizeMap20To21Second()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_31, R.drawable.oz_rim_2d_31, "OZ", "31", "OZ Zeus Acid Green", "20''_21''", new WheelSizeMap20To21Third()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_32, R.drawable.oz_rim_2d_32, "OZ", "32", "OZ Zeus Race Hand Brushed", "20''_21''", new WheelSizeMap20To21Fourth()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_33, R.drawable.oz_rim_2d_33, "OZ", "33", "OZ Zeus Race Silver", "20''_21''", new WheelSizeMap20To21()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_34, R.drawable.oz_rim_2d_34, "OZ", "34", "OZ Zeus Matt Bronze", "19''_20''_21''", new WheelSizeMap19To21Third()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_35, R.drawable.oz_rim_2d_35, "OZ", "35", "OZ Indy Hlt Titanium", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_36, R.drawable.oz_rim_2d_36, "OZ", "36", "OZ Indy Hlt White Gold", "20''", new WheelSizeMap20Only()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_37, R.drawable.oz_rim_2d_37, "OZ", "37", "OZ Superturismo Evoluzione", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_38, R.drawable.oz_rim_2d_38, "OZ", "38", "OZ Superturismo GT Limited Edition", "14''_15''_16''_17''_18''_19''", new WheelSizeMap14To19()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_39, R.drawable.oz_rim_2d_39, "OZ", "39", "OZ MSW 30 Gloss Black Full Polished", "17''_18''_19''_20''", new WheelSizeMap17To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_40, R.drawable.oz_rim_2d_40, "OZ", "40", "OZ Rally Racing Race White", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_41, R.drawable.oz_rim_2d_41, "OZ", "41", "OZ Adrenalina Matt Black Diamond-Cut", "15''_16''_17''_18''", new WheelSizeMap15To18Variant()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_42, R.drawable.oz_rim_2d_42, "OZ", "42", "OZ Leggenda Race White", "17''", new WheelSizeMap17Only()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_43, R.drawable.oz_rim_2d_43, "OZ", "43", "OZ HyperGT HLT Star Graphite", "17''_18''_19''_20''", new WheelSizeMap17To20()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_44, R.drawable.oz_rim_2d_44, "OZ", "44", "OZ Leggera HLT Race Gold", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_45, R.drawable.oz_rim_2d_45, "OZ", "45", "OZ Superforgiata Matt Black", "19''_20''_21''", new WheelSizeMap19To21()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_46, R.drawable.oz_rim_2d_46, "OZ", "46", "OZ Ultraleggera Crystal Titanium", "15''_16''_17''_18''", new WheelSizeMap15To18Second()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_47, R.drawable.oz_rim_2d_47, "OZ", "47", "OZ Montecarlo Matt Dark Graphite Diamond-Cut", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_48, R.drawable.oz_rim_2d_48, "OZ", "48", "OZ Montecarlo HLT Matt Black", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_49, R.drawable.oz_rim_2d_49, "OZ", "49", "OZ Superturismo LM Matt Race Silver", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            this.rims.add(new RimItem(R.drawable.oz_rim_3d_50, R.drawable.oz_rim_2d_50, "OZ", "50", "OZ Ultraleggera Matt Graphite Silver", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            /* End of OZ brand */
            /* Start of Alutec brand */
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_1, R.drawable.alutec_rim_2d_1, "Alutec", "1", "Alutec TORMENTA Diamond Black Front Polished", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_2, R.drawable.alutec_rim_2d_2, "Alutec", "2", "Alutec TORMENTA Polar Silver", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_3, R.drawable.alutec_rim_2d_3, "Alutec", "3", "Alutec W10 Racing Black Front Polished", "18''_19''", new WheelSizeMap18To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_4, R.drawable.alutec_rim_2d_4, "Alutec", "4", "Alutec W10 Polar Silver", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_5, R.drawable.alutec_rim_2d_5, "Alutec", "5", "Alutec MONSTR Racing Black", "16''_17''_18''_19''", new WheelSizeMap16To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_6, R.drawable.alutec_rim_2d_6, "Alutec", "6", "Alutec MONSTR Racing Green", "16''_17''_18''", new WheelSizeMap16To18()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_7, R.drawable.alutec_rim_2d_7, "Alutec", "7", "Alutec SINGA Diamond Black Front Polished", "15''_16''_17''_18''", new WheelSizeMap15To18()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_8, R.drawable.alutec_rim_2d_8, "Alutec", "8", "Alutec SINGA Polar Silver", "15''_16''_17''_18''", new WheelSizeMap15To18()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_9, R.drawable.alutec_rim_2d_9, "Alutec", "9", "Alutec DRIVE Diamond Black Front Polished", "17''_18''_19''", new WheelSizeMap17To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_10, R.drawable.alutec_rim_2d_10, "Alutec", "10", "Alutec DRIVE For SUV Metal Grey Front Polished", "19''_20''_21''", new WheelSizeMap19To21()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_11, R.drawable.alutec_rim_2d_11, "Alutec", "11", "Alutec POISON Concave Racing Black", "18''", new WheelSizeMap18Only()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_12, R.drawable.alutec_rim_2d_12, "Alutec", "12", "Alutec SHARK Racing Black Front Polished", "15''_16''_17''_18''", new WheelSizeMap15To18()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_13, R.drawable.alutec_rim_2d_13, "Alutec", "13", "Alutec RAPTR Racing Black Front Polished", "18''_19''", new WheelSizeMap18To19()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_14, R.drawable.alutec_rim_2d_14, "Alutec", "14", "Alutec IKENU Graphite Front Polished", "16''_17''_18''_19''_20''", new WheelSizeMap16To20()));
            this.rims.add(new RimItem(R.drawable.alutec_rim_3d_15, R.drawable.alutec_rim_2d_15, "Alutec", "15", "Alutec MONSTR Polar Silver", "16''_17''_18''_19''", new WheelSizeMap16To19()));
            /* End of Alutec brand */
            /* Start of MotoMetal brand */
            this.rims.add(new RimItem(R.drawable.moto_rim_3d_1, R.drawable.moto_rim_2d_1, "MOTO-METAL", "1", "Moto Metal MO978 Razor Satin Black Machined", "18''_20''_22''", new WheelSizeMapSparse18To22()));
            /* End of MotoMetal brand */
            /* Start of Hostile brand */
            this.rims.add(new RimItem(R.drawable.hostile_rim_3d_1, R.drawable.hostile_rim_2d_1, "HOSTILE", "1", "Hostile H109 Alpha Blade Cut", "20''_22''_24''", new WheelSizeMapSparse20To24()));
            /* End of Hostile brand */
            /* Start of Enkei brand */
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_1, R.drawable.enkei_rim_2d_1, "ENKEI", "1", "ENKEI COMMANDER Black Milling", "17''_18''_20''", new WheelSizeMapSparse17To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_2, R.drawable.enkei_rim_2d_2, "ENKEI", "2", "ENKEI M6 Mirror Finish", "17''_18''_20''", new WheelSizeMapSparse17To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_3, R.drawable.enkei_rim_2d_3, "ENKEI", "3", "ENKEI ONX Gloass Black", "17''_18''_20''", new WheelSizeMapSparse17To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_4, R.drawable.enkei_rim_2d_4, "ENKEI", "4", "ENKEI PHANTOM Black Machined", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_5, R.drawable.enkei_rim_2d_5, "ENKEI", "5", "ENKEI ONX Black Machined", "17''_18''_20''", new WheelSizeMapSparse17To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_6, R.drawable.enkei_rim_2d_6, "ENKEI", "6", "ENKEI SVX Black Machined", "18''_20''", new WheelSizeMapSparse18To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_7, R.drawable.enkei_rim_2d_7, "ENKEI", "7", "ENKEI TS5 Storm Gray", "17''_18''", new WheelSizeMap17To18()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_8, R.drawable.enkei_rim_2d_8, "ENKEI", "8", "ENKEI TY5 Hyper Silver", "18''_19''", new WheelSizeMap18To19()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_9, R.drawable.enkei_rim_2d_9, "ENKEI", "9", "ENKEI Victory Anthracite", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.enkei_rim_3d_10, R.drawable.enkei_rim_2d_10, "ENKEI", "10", "ENKEI RPF1 SBC", "14''_15''_16''_17''_18''", new WheelSizeMap14To18()));
            /* End of Enkei brand */
            /* Start of Vossen brand */
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_1, R.drawable.vossen_rim_2d_1, "VOSSEN", "1", "VOSSEN HF2 Gloss Gold", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_2, R.drawable.vossen_rim_2d_2, "VOSSEN", "2", "VOSSEN HF2 Tinted Matte Gun-Metal", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_3, R.drawable.vossen_rim_2d_3, "VOSSEN", "3", "VOSSEN S17-01 Patina Gold", "19''_20''_21''_22''_23''_24''", new WheelSizeMap19To24()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_4, R.drawable.vossen_rim_2d_4, "VOSSEN", "4", "VOSSEN S17-01-3-Piece Vossen Red", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_5, R.drawable.vossen_rim_2d_5, "VOSSEN", "5", "VOSSEN HF3 Textured Bronze", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_6, R.drawable.vossen_rim_2d_6, "VOSSEN", "6", "VOSSEN HF3 Satin Black", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_7, R.drawable.vossen_rim_2d_7, "VOSSEN", "7", "VOSSEN HF5 Gloss Gold", "20''_21''_22''", new WheelSizeMap20To22()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_8, R.drawable.vossen_rim_2d_8, "VOSSEN", "8", "VOSSEN HF5 Satin Bronze", "20''_21''_22''", new WheelSizeMap20To22()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_9, R.drawable.vossen_rim_2d_9, "VOSSEN", "9", "VOSSEN VPS-305T Gloss Silver", "19''_20''_21''_22''_23''_24''", new WheelSizeMap19To24Variant()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_10, R.drawable.vossen_rim_2d_10, "VOSSEN", "10", "VOSSEN CVT Tinted Gloss Black", "19''_20''_22''", new WheelSizeMapSparse19To22()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_11, R.drawable.vossen_rim_2d_11, "VOSSEN", "11", "VOSSEN S17-12 Light Smoke", "19''_20''_21''_22''_23''_24''", new WheelSizeMap19To24Second()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_12, R.drawable.vossen_rim_2d_12, "VOSSEN", "12", "VOSSEN S17-12 Matte Midnight Smoke", "19''_20''_21''_22''_23''_24''", new WheelSizeMap19To24()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_13, R.drawable.vossen_rim_2d_13, "VOSSEN", "13", "VOSSEN VFS2 Silver Polished", "19''_20''_21''_22''", new WheelSizeMap19To22()));
            // This entry has the name NoName and the size label 0'', which matches none of the
            // 14'' to 24'' checkbox labels in showFilterDialog.
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_14, R.drawable.vossen_rim_2d_14, "VOSSEN", "14", "NoName", "0''", new ZeroSizeMap()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_15, R.drawable.vossen_rim_2d_15, "VOSSEN", "15", "VOSSEN HF5 MATTE GUNMETAL", "20''", new WheelSizeMap20OnlyVariant()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_16, R.drawable.vossen_rim_2d_16, "VOSSEN", "16", "VOSSEN EVO-2R 3PC Gloss Black with Brickell Bronze Lip", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_17, R.drawable.vossen_rim_2d_17, "VOSSEN", "17", "VOSSEN S17-07 SATIN BLACK", "18''_19''_20''_21''_22''_24''", new WheelSizeMap18To24Gapped()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_18, R.drawable.vossen_rim_2d_18, "VOSSEN", "18", "VOSSEN M-X2 3PC MATTE-MIDNIGHT-SMOKE", "19''_20''_21''_22''_23''_24''", new WheelSizeMap19To24()));
            this.rims.add(new RimItem(R.drawable.vossen_rim_3d_19, R.drawable.vossen_rim_2d_19, "VOSSEN", "19", "VOSSEN EVO-3 3PC LIGHT SMOKE", "19''_20''_21''_22''_24''", new WheelSizeMap19To24Gapped()));
            /* End of Vossen brand */
            /* Start of ATS brand */
            this.rims.add(new RimItem(R.drawable.ats_rim_3d_1, R.drawable.ats_rim_2d_1, "ATS", "1", "ATS SUPER LIGHT Racing Black", "19''", new WheelSizeMap19Only()));
            /* End of ATS brand */
            /* Start of Rays brand */
            this.rims.add(new RimItem(R.drawable.rays_rim_3d_1, R.drawable.rays_rim_2d_1, "Rays", "1", "NoName", "0''", new ZeroSizeMap()));
            /* End of Rays brand */
            /* Start of TSW brand */
            this.rims.add(new RimItem(R.drawable.tsw_rim_3d_1, R.drawable.tsw_rim_2d_1, "TSW", "1", "TSW Pescara Bronze", "18''_19''_20''", new WheelSizeMap18To20()));
            this.rims.add(new RimItem(R.drawable.tsw_rim_3d_2, R.drawable.tsw_rim_2d_2, "TSW", "2", "TSW Geneva Matte Titanium Silver", "17''_18''_19''_20''", new WheelSizeMap17To20()));
            /* End of TSW brand */
        }
    }



    /**
     * Fills the shared bottomSheetDialog with a freshly inflated view offering a gallery upload
     * and a camera capture. Both buttons dismiss the sheet first and then pass the same gates in
     * order: privacy consent, then the storage or media permission (plus CAMERA for capture), then
     * the picker itself. Request code 2 means gallery and 1 means camera. The same code goes to
     * showPrivacyDialog and requestPermissions, and onRequestPermissionsResult branches on it.
     */
    public final void showBottomSheet() {
        // inflating the custom view
        View guideActivityView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, contentRoot, false);
        this.bottomSheetDialog.setContentView(guideActivityView);
        // finding and assigning the buttons of the bottom sheet
        ImageButton uploadPictureButton = guideActivityView.findViewById(R.id.upload_pic_btn);

        uploadPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                bottomSheetDialog.dismiss();
                int permissionCheckSettings;
                // Holds the running device's SDK_INT. Below 33 the storage check uses
                // WRITE_EXTERNAL_STORAGE.
                int targetSDKVersionCode = Build.VERSION.SDK_INT;
                if (targetSDKVersionCode < 33) {
                    permissionCheckSettings = ContextCompat.checkSelfPermission(StepTwoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Image access needs READ_MEDIA_IMAGES on API 33 or higher.
                    permissionCheckSettings = ContextCompat.checkSelfPermission(StepTwoActivity.this,
                            Manifest.permission.READ_MEDIA_IMAGES);
                }
                // Consent is checked before permissions. Without consent, the privacy dialog
                // appears even when permissions are already granted, and this tap opens no picker.
                if (!isPrivacyAccepted) {
                    showPrivacyDialog(StepTwoActivity.this, 2);
                } else if (permissionCheckSettings != PackageManager.PERMISSION_GRANTED) {
                    // Only the single storage or media permission is requested under code 2. The
                    // answer arrives in onRequestPermissionsResult, which opens the gallery when
                    // it is granted.
                    ActivityCompat.requestPermissions(StepTwoActivity.this
                            , new String[]{targetSDKVersionCode < 33 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES}, 2);
                } else {
                    openGallery();
                }
            }
        });
        // Set again on every call. However the sheet closes, including through the buttons' own
        // dismiss(), isActionInProgress is cleared so the upload button accepts taps again.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StepTwoActivity.this.isActionInProgress = false;
            }
        });
        ImageButton takePhotoBtn = guideActivityView.findViewById(R.id.take_pic_btn);

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                bottomSheetDialog.dismiss();
                int permissionCheckCamera = ContextCompat.checkSelfPermission(StepTwoActivity.this, Manifest.permission.CAMERA);
                int permissionCheckSettings;
                int targetSDKVersionCode = Build.VERSION.SDK_INT;
                if (targetSDKVersionCode < 33) {
                    permissionCheckSettings = ContextCompat.checkSelfPermission(StepTwoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Image access needs READ_MEDIA_IMAGES on API 33 or higher.
                    permissionCheckSettings = ContextCompat.checkSelfPermission(StepTwoActivity.this,
                            Manifest.permission.READ_MEDIA_IMAGES);
                }
                // Capture needs both CAMERA and the storage or media permission. If either is
                // missing, both are requested together under code 1 in that order, which is the
                // order onRequestPermissionsResult reads the results in.
                if (!isPrivacyAccepted) {
                    showPrivacyDialog(StepTwoActivity.this, 1);
                } else if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED ||
                        permissionCheckSettings != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StepTwoActivity.this
                            , new String[]{Manifest.permission.CAMERA, targetSDKVersionCode < 33 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES}, 1);
                } else {
                    openCamera();
                }
            }
        });
        // The usable screen height comes from the window bounds minus the top and bottom system
        // bar insets on API 30 and above, or from the display metrics height on older releases.
        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            int height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = window.getWindowManager().getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                Insets insets =
                        windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                height = windowMetrics.getBounds().height() - insets.top - insets.bottom;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                @SuppressWarnings("deprecation")
                Display display = window.getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
            }
            // Builds a two-layer window background. Layer 0 is a GradientDrawable with no shape or
            // color set. Layer 1 is a white rectangle whose top inset equals the full usable
            // height; with a 2000 px usable height, the white layer starts 2000 px from the top of
            // the window.
            Drawable[] layersBackground = new Drawable[2];
            GradientDrawable shapeDrawable = new GradientDrawable();
            GradientDrawable shapeDrawable2 = new GradientDrawable();
            shapeDrawable2.setShape(GradientDrawable.RECTANGLE);
            shapeDrawable2.setColor(Color.WHITE);
            layersBackground[0] = shapeDrawable;
            layersBackground[1] = shapeDrawable2;
            LayerDrawable backgroundDrawable = new LayerDrawable(layersBackground);
            backgroundDrawable.setLayerInsetTop(1, height);
            window.setBackgroundDrawable(backgroundDrawable);
        }
        // Shown last, after the content, listeners and background are in place, and skipped if the
        // activity is finishing.
        if (!isFinishing()) this.bottomSheetDialog.show();
    }

    /**
     * Shows the privacy consent dialog. setCancelable(false) means back presses and outside taps
     * do not close it, so only its own views can act. touchedButton is 1 for the camera and 2 for
     * the gallery, as sent from showBottomSheet, and it is handed to PrivacyAgreeListener along
     * with the activity.
     */
    public static void showPrivacyDialog(StepTwoActivity stepTwoActivity, int touchedButton) {
        if (!stepTwoActivity.isFinishing()) {
            //inflating the custom view
            android.view.ViewGroup rootView = stepTwoActivity.findViewById(android.R.id.content);
            View alertDialogAndroid =
                    LayoutInflater.from(stepTwoActivity).inflate(R.layout.alert_dialog_privacy_policy,
                            rootView, false);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(stepTwoActivity, R.style.CustomAlertDialog);
            TextView privacyPolicyTV = alertDialogAndroid.findViewById(R.id.privacy_tv);
            privacyPolicyTV.setOnClickListener(new PrivacyPolicyClickListener(stepTwoActivity));

            TextView agreeTV = alertDialogAndroid.findViewById(R.id.agree_tv);
            agreeTV.setOnClickListener(new PrivacyAgreeListener(stepTwoActivity, touchedButton));
            TextView cancelTV = alertDialogAndroid.findViewById(R.id.cancel_tv);
            cancelTV.setOnClickListener(new PrivacyDeclineListener(stepTwoActivity));
            builder.setView(alertDialogAndroid);
            builder.setCancelable(false);
            // Stored in the shared dialog field, replacing whatever dialog was kept there before.
            stepTwoActivity.dialog = builder.create();
            if (!stepTwoActivity.isFinishing()) {
                stepTwoActivity.dialog.show();
            }
        }
    }

    /**
     * Creates an empty temp JPEG, stores it in cameraImageFile and launches the camera with a
     * content Uri for that file as EXTRA_OUTPUT. If the file cannot be created, nothing is
     * launched and cameraImageFile becomes null. In that case takePhotoLauncher's callback skips
     * cropping.
     */
    public final void openCamera() {
        //this instance is for sending users to the camera activity
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile;
        try {
            // With no directory given, createTempFile uses the system temp directory and inserts a
            // generated part between the JPEG_ prefix and the .jpg suffix, so each call yields a
            // new file.
            imageFile = File.createTempFile("JPEG_", ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            imageFile = null;
        }
        cameraImageFile = imageFile;
        if (imageFile != null) {
            // The authority string has to match a FileProvider declared with that authority.
            // getUriForFile throws IllegalArgumentException when the file lies outside that
            // provider's configured paths.
            final Uri photoURI = FileProvider.getUriForFile(appContext, "app.fenrenor".concat(".provider"), cameraImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            try {
                // If no app can handle the capture intent, the ActivityNotFoundException is logged
                // and the user stays on this screen.
                this.takePhotoLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public final void openGallery() {
        //this instance is for sending users to the gallery activity
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        try {
            this.pickImageLauncher.launch(Intent.createChooser(intent, "Select Picture"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kicks off the UCrop activity by firing an intent
     */
    public static void startCrop(StepTwoActivity stepTwoActivity, Uri sourceUri, Uri destinationUri) {
        // Everything the crop screen needs is passed as extras under the com.yalantis.ucrop keys.
        // That includes JPEG output at quality 100, a 1:1 aspect ratio, a circular dimmed overlay
        // in color_white_transparent, a color_dark_red frame and no grid. The crop activity is
        // started through cropLauncher, whose callback reads the output Uri back and calls
        // loadCroppedBitmap.
        Bundle options = new Bundle();
        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        options.putInt("com.yalantis.ucrop.CompressionQuality", 100);
        options.putString("com.yalantis.ucrop.UcropToolbarTitleText", stepTwoActivity.getString(R.string.crop_wheel));
        options.putBoolean("com.yalantis.ucrop.CircleDimmedLayer", true);
        options.putBoolean("com.yalantis.ucrop.ShowCropGrid", false);
        options.putInt("com.yalantis.ucrop.CropFrameColor", stepTwoActivity.getResources().getColor(R.color.color_dark_red, stepTwoActivity.getTheme()));
        options.putInt("com.yalantis.ucrop.DimmedLayerColor", stepTwoActivity.getResources().getColor(R.color.color_white_transparent, stepTwoActivity.getTheme()));
        // Both ratio values are 1.0, so the crop area is always square.
        options.putFloat("com.yalantis.ucrop.AspectRatioX", 1.0F);
        options.putFloat("com.yalantis.ucrop.AspectRatioY", 1.0F);

        Intent intent = new Intent();
        Bundle cropBundle = new Bundle();
        cropBundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
        cropBundle.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri);
        // putAll copies the options into the same bundle as the two Uris, so input, output and
        // styling arrive as one set of extras.
        cropBundle.putAll(options);
        intent.setClass(stepTwoActivity, UCropActivity.class);
        intent.putExtras(cropBundle);
        try {
            stepTwoActivity.cropLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cropped image through the Uri's path, so it expects a file Uri, which is what both
     * launchers pass as the crop output. The decoded bitmap goes to fenrenor.addBitmap, the file
     * is deleted, and then the height decides the outcome. A 250x250 crop (under 300 px) shows the
     * low_quality message. An 800x800 crop becomes selectedBitmap and fenrenor.resultBitmap, and
     * ReplacementLauncher starts.
     */
    public static void loadCroppedBitmap(StepTwoActivity stepTwoActivity, Uri outputCropUri) {
        String path = outputCropUri.getPath();

        if (path != null) {
            //reading the uri of the selected photo and its inputStream
            File wheelImageFile = new File(path);
            FileInputStream wheelFileInputStream = null;
            try {
                wheelFileInputStream = new FileInputStream(wheelImageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap wheelBitmap = BitmapFactory.decodeStream(wheelFileInputStream);
            try {
                if (wheelFileInputStream != null) wheelFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // addBitmap is called before the size check, so the bitmap is registered with fenrenor
            // whether or not it is accepted.
            stepTwoActivity.fenrenor.addBitmap(wheelBitmap);
            //delete the unused output crop file
            wheelImageFile.delete();
            // The file is already deleted at this point, so a rejected crop leaves no temp image
            // behind and a new capture or pick is needed.
            if (wheelBitmap.getHeight() < 300) {
                stepTwoActivity.showMessageDialog(stepTwoActivity.getString(R.string.low_quality));
            } else {
                stepTwoActivity.selectedBitmap = wheelBitmap;
                Fenrenor fenrenor = stepTwoActivity.fenrenor;
                // resultBitmap is replaced only while the bitmap is still usable; a recycled
                // bitmap leaves the previous result in place.
                if (!wheelBitmap.isRecycled()) {
                    fenrenor.resultBitmap = wheelBitmap;
                }

                stepTwoActivity.fenrenor.addBitmap(stepTwoActivity.selectedBitmap);
                // ReplacementLauncher runs on a plain new thread and holds a reference to this
                // activity.
                new Thread(new ReplacementLauncher(stepTwoActivity)).start();
            }
        }
    }

    /**
     * Order matters here. The layout, contentRoot and the Fenrenor application object come first
     * because the dialogs and flags below use them. The three launchers are registered here
     * because AndroidX requires registration before the activity reaches STARTED. initRims has to
     * run before the adapter wraps rims.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_two);
        appContext = getApplicationContext();
        //getting the root location of the main id of the xml activity
        contentRoot = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // creating the bottomSheetDialog with that context
        bottomSheetDialog = new BottomSheetDialog(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        editor = prefs.edit();
        fenrenor = (Fenrenor) getApplication();
        // After three or more retries, the counter resets to 0. Unless isAppRated is stored true,
        // a rate dialog opens with only the love-it and could-be-better buttons visible. The other
        // three buttons start invisible, and the love and improve listeners receive the headline
        // and the buttons.
        if (fenrenor.retryCount >= 3) {
            // Ask the user to rate the application.
            fenrenor.retryCount = 0;
            boolean isRated = prefs.getBoolean("isAppRated", false);
            if (!isRated) {
                if (isFinishing() == false) {
                    android.view.ViewGroup rootView = this.findViewById(android.R.id.content);
                    View alertDialogAndroid =
                            LayoutInflater.from(this).inflate(R.layout.alert_dialog_rate_app, rootView, false);
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setView(alertDialogAndroid);
                    builder.setCancelable(true);
                    // The rate dialog is stored in the shared dialog field like every other
                    // dialog.
                    dialog = builder.create();
                    TextView headlineTV = alertDialogAndroid.findViewById(R.id.headline);
                    Button loveItButton = alertDialogAndroid.findViewById(R.id.love_it_btn);
                    Button improveButton =
                            alertDialogAndroid.findViewById(R.id.could_be_better_btn);
                    loveItButton.setVisibility(View.VISIBLE);
                    improveButton.setVisibility(View.VISIBLE);
                    Button sendFeedbackBtn = alertDialogAndroid.findViewById(R.id.send_feedback_btn);
                    Button noThanksBtn = alertDialogAndroid.findViewById(R.id.no_thanks_btn);
                    sendFeedbackBtn.setVisibility(View.INVISIBLE);
                    noThanksBtn.setVisibility(View.INVISIBLE);
                    Button leaveReviewBtn =
                            alertDialogAndroid.findViewById(R.id.leave_a_review_btn);
                    leaveReviewBtn.setVisibility(View.INVISIBLE);
                    loveItButton.setOnClickListener(new StepTwoLoveListener(this,
                            headlineTV, leaveReviewBtn, noThanksBtn, sendFeedbackBtn,
                            loveItButton, improveButton));
                    improveButton.setOnClickListener(new StepTwoImproveListener(this, headlineTV,
                            sendFeedbackBtn,
                            noThanksBtn, loveItButton, improveButton, leaveReviewBtn
                    ));
                    noThanksBtn.setOnClickListener(new StepTwoCloseListener(this));
                    leaveReviewBtn.setOnClickListener(new StepTwoRateListener(this));
                    sendFeedbackBtn.setOnClickListener(new StepTwoFeedbackListener(this));
                    if (isFinishing() == false) dialog.show();
                }
            }
        }
        // Reset on every creation of this screen.
        fenrenor.isReplacementRunning = false;
        // When extras exist, isReachedFromStepOne defaults to true if its key is missing. When
        // there are no extras, every flag stays false, so isSuccessfullyDetected is false and the
        // no-wheels dialog below is shown. isOneWheelDetected is read only when detection did not
        // succeed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isReachedFromStepOne = extras.getBoolean("isReachedFromStepOne", true);
            isReachedFromStepThree = extras.getBoolean("isReachedFromStepThree", false);
            isBackFromGuide = extras.getBoolean("isBackFromGuide", false);
            isSuccessfullyDetected = extras.getBoolean("isSuccessfullyDetected", false);
            isError = extras.getBoolean("isError", false);
            if (!isSuccessfullyDetected)
                isOneWheelDetected = extras.getBoolean("isOneWheelDetected", false);
        }
        if (isBackFromGuide) {
            showBottomSheet();
        }
        // An error takes priority over the detection result. The probe picks connection_error when
        // the network is up and the no-internet message otherwise. With isError set, either
        // message makes showMessageDialog non-cancelable, and its OK button leads back to step
        // one.
        if (isError) {
            // Kick off a background thread to perform the work
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isInternetAvailable = NetworkUtils.isInternetAvailable();
                    // generate a runnable that makes the callback on the
                    // main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isInternetAvailable) {
                                showMessageDialog(getString(R.string.connection_error));
                                isInternetAvailable = false;
                            } else {
                                showMessageDialog(getString(R.string.internet_is_not_available_msg));
                            }
                        }
                    });
                }
            }).start();
        } else {
            // A failed detection resets retryCount, and isOneWheelDetected decides between the
            // one-wheel and no-wheels message.
            if (!isSuccessfullyDetected) {
                fenrenor.retryCount = 0;
                showNotDetectedDialog(getString(isOneWheelDetected ? R.string.only_one_wheel_detected : R.string.no_wheels_detected));
            }
        }
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                //getting the uri of the taken photo from the camera activity result
                                final File tempDir = StepTwoActivity.this.cameraImageFile;
                                if (tempDir != null) {
                                    // Starts the cropping process.
                                    final Uri sourceUri = Uri.fromFile(tempDir);
                                    // Source and destination are the same file Uri, so the crop
                                    // result overwrites the original capture in place. A null
                                    // cameraImageFile means openCamera could not create the file,
                                    // and nothing happens. Any exception in this callback is
                                    // logged and swallowed.
                                    final Uri outputUri = sourceUri;

                                    startCrop(StepTwoActivity.this, sourceUri, outputUri);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            int resultCode = result.getResultCode();
                            Intent data = result.getData();
                            if (resultCode == RESULT_OK && data != null) {
                                //getting the uri of the chosen photo from the gallery activity result
                                final Uri imageUri = data.getData();
                                File imageFile;
                                try {
                                    imageFile = File.createTempFile("JPEG_", ".jpg");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    imageFile = null;
                                }
                                // A new temp JPEG becomes the crop destination, and the picked
                                // content Uri is only read. Overwriting cameraImageFile means the
                                // camera and gallery paths share this field and only the newest
                                // file is tracked.
                                cameraImageFile = imageFile;
                                if (cameraImageFile != null) {
                                    // Starts the cropping process.
                                    final Uri sourceUri = imageUri;
                                    // Generating a new temp uri for a new temp photo file every time a new photo needs cropping
                                    final Uri outputUri = Uri.fromFile(cameraImageFile);
                                    startCrop(StepTwoActivity.this, sourceUri, outputUri);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        //registered to respond to the result from the activity that crop the photo supplied to it
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            int resultCode = result.getResultCode();
                            Intent data = result.getData();
                            // A cancelled crop, or a result without an output Uri under
                            // com.yalantis.ucrop.OutputUri, leaves the screen unchanged;
                            // exceptions are logged and swallowed.
                            if (resultCode == RESULT_OK && data != null) {
                                //getting the uri of the cropped photo from the crop activity result
                                final Uri outputCropUri =
                                        data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                                if (null != outputCropUri) {
                                    loadCroppedBitmap(StepTwoActivity.this, outputCropUri);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Logs app events.
        analytics = new EventLogger(appContext);

        // Handles purchase updates by branching on billingResult.a and on the first purchase's
        // a(). A code of 0 stores the token and builds acknowledgeParams and a new
        // PurchaseAcknowledgeListener. When a() is also 1, it passes both to billingClient.n,
        // clears isUserNeedToPay, sets purchasedWheelsCounter to 1 and moves on. Code 7 with a()
        // of 1 reuses the saved params. Code 6 shows payment_was_not_authorized. An a() of 2 under
        // code 0 or 7 shows payment_method_not_supported. Anything else returns silently.
        purchasesUpdatedListener = new h_2() {
            public final void a(com.android.billingclient.api.c_2 billingResult, List<Purchase> purchases) {
                StepTwoActivity activity;
                int messageId;
                if (billingResult.a == 0 && purchases != null && purchases.get(0) != null) {
                    Log.i("SAM Debug", "Purchase token received");
                    purchaseToken = purchases.get(0).b();
                    String token = purchaseToken;
                    if (token == null) {
                        // A null token stops the callback with IllegalArgumentException; only
                        // purchaseToken has been written by then.
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    w1.d params = new w1.d();
                    params.a = token;
                    // Kept in fields so the code-7 branch below can reuse the same params and
                    // listener later.
                    acknowledgeParams = params;
                    acknowledgeListener = new PurchaseAcknowledgeListener();
                    if (purchases.get(0).a() == 1) {
                        billingClient.n(acknowledgeParams, acknowledgeListener);
                        editor.putBoolean("isUserNeedToPay", false);
                        editor.putInt("purchasedWheelsCounter", 1);
                        editor.apply();
                        fenrenor.bonusWheelOfferPending = true;
                        fenrenor.guideShown = false;
                        // With neither a demo shown nor a wheel uploaded, the warning dialog comes
                        // first. Its dismiss listener then opens GuideActivity, because guideShown
                        // was just set to false.
                        if (!fenrenor.isDemoShown && !fenrenor.isWheelUploaded) {
                            showWarningDialog();
                            return;
                        }
                        // Otherwise GuideActivity starts directly with the current navigation
                        // flags, and this screen finishes.
                        Intent guideIntent = new Intent(StepTwoActivity.this.appContext, GuideActivity.class);
                        guideIntent.putExtra("isReachedFromStepOne", isReachedFromStepOne);
                        guideIntent.putExtra("isReachedFromStepThree", isReachedFromStepThree);
                        guideIntent.putExtra("isSuccessfullyDetected", isSuccessfullyDetected);
                        guideIntent.putExtra("isOneWheelDetected", isOneWheelDetected);
                        guideIntent.putExtra("isError", isError);
                        startActivity(guideIntent);
                        finish();
                        return;
                    }
                    if (purchases.get(0).a() != 2 || isFinishing()) {
                        return;
                    }
                    activity = StepTwoActivity.this;
                    messageId = R.string.payment_method_not_supported;
                } else if (billingResult.a != 7 || purchases == null || purchases.get(0) == null) {
                    if (billingResult.a != 6 || isFinishing()) {
                        return;
                    }
                    activity = StepTwoActivity.this;
                    messageId = R.string.payment_was_not_authorized;
                } else {
                    // This branch does not rebuild acknowledgeParams or acknowledgeListener, so it
                    // relies on what the last code-0 callback stored in this activity instance.
                    if (purchases.get(0).a() == 1) {
                        Log.i("SAM Debug", "the pending equest has been approved");
                        billingClient.n(acknowledgeParams, acknowledgeListener);
                        return;
                    }
                    if (purchases.get(0).a() != 2 || isFinishing()) {
                        return;
                    }
                    activity = StepTwoActivity.this;
                    messageId = R.string.payment_method_not_supported;
                }
                activity.showMessageDialog(activity.getString(messageId));
            }
        };

        ((ImageButton) findViewById(R.id.watch_video_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // A stored youtubeStr preference means the demo is ready: the event is logged and
                // WatchDemoActivity opens. Without it, the network is probed first. If the network
                // is up, authenticate(true) shows the wait dialog and signs in; otherwise the
                // no-internet message appears.
                final String youTubeVideoCode = prefs.getString("youtubeStr", null);
                if (youTubeVideoCode != null) {
                    // Logs an app event.
                    analytics.logEvent("2WDNB", "Watch Demo New Button");
                    Intent demoIntent = new Intent(StepTwoActivity.this.appContext, WatchDemoActivity.class);
                    startActivity(demoIntent);
                } else {
                    // Kick off a background thread to perform the work
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isInternetAvailable = NetworkUtils.isInternetAvailable();
                            // generate a runnable that makes the callback on the
                            // main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isInternetAvailable) {
                                        authenticate(true);
                                        isInternetAvailable = false;
                                    } else {
                                        showMessageDialog(getString(R.string.internet_is_not_available_msg));
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        ((Button) findViewById(R.id.upload_wheel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isActionInProgress blocks repeated taps while the probe runs and the next step
                // opens. onResume, and the dismiss listeners of the bottom sheet, message and
                // warning dialogs, clear it again.
                if (!isActionInProgress) {
                    v.startAnimation(clickAnimation);
                    isActionInProgress = true;
                    // Kick off a background thread to perform the work
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isInternetAvailable = NetworkUtils.isInternetAvailable();
                            // generate a runnable that makes the callback on the
                            // main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isInternetAvailable) {
                                        // Logs an app event.
                                        analytics.logEvent("2AW", "Add Wheels");
                                        // isUserNeedToPay defaults to true, so with nothing stored
                                        // the tap goes to billing; the purchase callback is what
                                        // stores false.
                                        boolean isPaymentRequested = prefs.getBoolean("isUserNeedToPay", true);
                                        if (isPaymentRequested) {
                                            analytics.logEvent("2BC", "Buy Credit");
                                            // Connecting to Google Play billing.
                                            Context context = getApplicationContext();
                                            // The context and listener checks throw before the
                                            // billing client is built. The new client then gets a
                                            // BillingSetupListener through q, constructed with
                                            // this activity.
                                            h_2 listener = purchasesUpdatedListener;
                                            if (context == null)
                                                throw new IllegalArgumentException("Please provide a valid Context.");
                                            if (listener == null)
                                                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
                                            billingClient = new com.android.billingclient.api.a_2(context, listener);
                                            billingClient.q(new BillingSetupListener(StepTwoActivity.this));
                                        } else {
                                            // A user who no longer needs to pay and has seen the
                                            // demo or uploaded a wheel goes to GuideActivity while
                                            // guideShown is false, and to the bottom sheet once it
                                            // is true. Everyone else gets the warning dialog
                                            // first.
                                            if (fenrenor.isDemoShown || fenrenor.isWheelUploaded) {
                                                if (!fenrenor.guideShown) {
                                                    Intent guideIntent = new Intent(StepTwoActivity.this.appContext, GuideActivity.class);
                                                    guideIntent.putExtra("isReachedFromStepOne", isReachedFromStepOne);
                                                    guideIntent.putExtra("isReachedFromStepThree", isReachedFromStepThree);
                                                    guideIntent.putExtra("isSuccessfullyDetected", isSuccessfullyDetected);
                                                    guideIntent.putExtra("isOneWheelDetected", isOneWheelDetected);
                                                    guideIntent.putExtra("isError", isError);
                                                    startActivity(guideIntent);
                                                    finish();
                                                } else
                                                    showBottomSheet();
                                            } else
                                                showWarningDialog();
                                        }

                                        // Cleared so a later tap has to probe the network again.
                                        isInternetAvailable = false;
                                    } else {
                                        showMessageDialog(getString(R.string.internet_is_not_available_msg));
                                    }
                                }
                            });
                        }
                    }).start();

                }
            }
        });


        // The toolbar becomes the action bar with its title hidden.
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
        // Read from the isPrivacyAlreadyPoppedUp key with a default of false, so the consent
        // dialog keeps appearing until that key is stored true.
        isPrivacyAccepted = prefs.getBoolean("isPrivacyAlreadyPoppedUp", false);
        initRims();
        recyclerView = findViewById(R.id.myRecycleView);

        recyclerView.setLayoutManager(new GridLayoutManager(this));

        // The adapter wraps the rims list itself rather than a copy.
        adapter = new RimAdapter(this.rims);
        floatingButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);

        // The filter state is read from the application object rather than this instance, so it
        // survives recreation of the activity. The icon shows what the next tap will do.
        if (!fenrenor.isFilterApplied) {
            floatingButton.setImageResource(R.drawable.ic_filter_list);
            recyclerView.setAdapter(adapter);
        } else {
            // Keep showing the filtered list, e.g. after rotation
            floatingButton.setImageResource(R.drawable.ic_close);
            filteredAdapter = new RimAdapter(fenrenor.filteredRims);
            recyclerView.setAdapter(filteredAdapter);
        }

        // The floating button toggles. Without a filter, it opens the filter dialog, and
        // isFilterOpening ignores further taps while it is set. With a filter, it swaps back to
        // the full adapter, clears isFilterApplied and restores the filter icon, leaving
        // fenrenor.filteredRims as it was.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fenrenor.isFilterApplied) {
                    if (!isFilterOpening) {
                        view.startAnimation(clickAnimation);
                        isFilterOpening = true;
                        showFilterDialog(StepTwoActivity.this);
                    }
                } else {
                    recyclerView.setAdapter(adapter);
                    fenrenor.isFilterApplied = false;
                    floatingButton.setImageResource(R.drawable.ic_filter_list);
                }
            }
        });
    }


    /**
     * With isDemoClicked, a non-cancelable wait dialog with a tinted spinner is built, stored in
     * dialog and shown before sign-in starts. Without it, sign-in starts with no visible feedback.
     * Either way anonymous Firebase sign-in runs, and SignInCompleteListener receives the activity
     * and the flag.
     */
    public final void authenticate(boolean isDemoClicked) {
        if (isDemoClicked) {
            if (!isFinishing()) {
                ViewGroup rootView = this.findViewById(android.R.id.content);
                View alertDialogAndroid =
                        LayoutInflater.from(this).inflate(R.layout.custom_alert_wait_dialog, rootView, false);
                ProgressBar progressBar = alertDialogAndroid.findViewById(R.id.progressBar);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                int tintedColor = ContextCompat.getColor(this, R.color.color_dark_red);
                // SRC_IN keeps the spinner's shape and replaces its pixels with color_dark_red.
                drawable.setColorFilter(new PorterDuffColorFilter(tintedColor, PorterDuff.Mode.SRC_IN));
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                builder.setView(alertDialogAndroid);
                builder.setCancelable(false);
                dialog = builder.create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
        // Attaching the listener with this activity ties it to the activity's lifecycle; the Tasks
        // API removes activity-scoped listeners when the activity stops.
        FirebaseAuth authentication = FirebaseAuth.getInstance();
        authentication.signInAnonymously().addOnCompleteListener(this, new SignInCompleteListener(this, isDemoClicked));
    }

    /**
     * Saves the first fully visible position into fenrenor.displayIndex. The cast holds because
     * GridLayoutManager extends LinearLayoutManager. findFirstCompletelyVisibleItemPosition
     * returns RecyclerView.NO_POSITION (-1) when no item is fully visible. The method then calls
     * billingClient.o() if a client was built, and asks the VM for a garbage collection, which the
     * VM may ignore.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // remember the first completely visible item position
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            fenrenor.displayIndex = manager.findFirstCompletelyVisibleItemPosition();
        }
        if (billingClient != null) {
            billingClient.o();
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Stores the same scroll position as onDestroy and stops listening for connectivity changes.
     */
    @Override
    public final void onPause() {
        super.onPause();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // remember the first completely visible item position
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            fenrenor.displayIndex = manager.findFirstCompletelyVisibleItemPosition();
        }
        // Unregistering a receiver that is not currently registered throws
        // IllegalArgumentException, which is caught and logged here.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls back to fenrenor.displayIndex and registers networkReceiver for CONNECTIVITY_ACTION,
     * pairing with the unregister in onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        recyclerView.scrollToPosition(fenrenor.displayIndex);
        // re-registering network connection broadcast receiver
        try {
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, networkIntentFilter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clearing these guards lets the buttons work again after returning from settings, a
        // picker or another screen.
        isResumed = true;
        isSettingsOpening = false;
        isActionInProgress = false;
    }

    // This method shows alert dialog to direct user to the app settings page in case he denied the storage permission more than once.
    public final void showSettingsDialog(String message) {
        // The button opens this package's app details page in system settings. isSettingsOpening
        // ignores a second tap until onResume clears it. The message comes from
        // onRequestPermissionsResult.
        if (!isFinishing()) {
            android.view.ViewGroup rootView = this.findViewById(android.R.id.content);
            View alertDialogAndroid =
                    LayoutInflater.from(this).inflate(R.layout.custom_alert_settings_dialog, rootView, false);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView errorTV = (TextView) alertDialogAndroid.findViewById(R.id.msg_tv);
            errorTV.setText(message);
            Button okButton = alertDialogAndroid.findViewById(R.id.openSettingsBtn);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSettingsOpening) {
                        v.startAnimation(clickAnimation);
                        isSettingsOpening = true;
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package name is written as a literal, so it must match the installed
                        // package for the settings page to show this app.
                        Uri uri = Uri.fromParts("package", "app.fenrenor", null);
                        intent.setData(uri);
                        StepTwoActivity.this.startActivity(intent);
                    }
                }
            });
            builder.setView(alertDialogAndroid);
            builder.setCancelable(true);
            dialog = builder.create();
            // Displays the custom alert dialog.
            if (!isFinishing()) this.dialog.show();
        }
    }

    /**
     * The message text decides the behavior by comparison with string resources. connection_error,
     * or any message while isError is set, makes the dialog non-cancelable, and its OK button
     * returns to StepOneActivity with detectionDone cleared. The low_quality, connection_error and
     * no-internet messages also resize the dialog to 60% of the width on tablets or 85% on phones;
     * for example, 918 px on a 1080 px phone.
     */
    public final void showMessageDialog(String message) {
        if (!isFinishing()) {
            android.view.ViewGroup rootView = this.findViewById(android.R.id.content);
            View alertDialogAndroid =
                    LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, rootView, false);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView errorTV = (TextView) alertDialogAndroid.findViewById(R.id.msg_tv);
            errorTV.setText(message);
            Button okButton = alertDialogAndroid.findViewById(R.id.buttonOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                    isActionInProgress = false;
                    // The comparison is by text with equals, so any message with the same text as
                    // connection_error takes this path.
                    if (message.equals(getString(R.string.connection_error)) || isError) {
                        // Go back to step one.
                        Intent intent2 = new Intent(appContext, StepOneActivity.class);
                        fenrenor.detectionDone = false;
                        intent2.putExtra("isBackFromStep2", true);
                        intent2.putExtra("isFirstCreated", false);
                        intent2.putExtra("isReachedFromStepThree", false);
                        startActivity(intent2);
                        finish();
                    }
                }
            });
            builder.setView(alertDialogAndroid);
            // Make the dialog not cancelable on connection errors.
            if ((message.equals(getString(R.string.connection_error)) ||
                    isError)) {
                builder.setCancelable(false);
            } else
                builder.setCancelable(true);
            dialog = builder.create();

            // Any close, whether by OK or by back press or outside tap when cancelable, clears
            // isActionInProgress and sets isResumed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isActionInProgress = false;
                    isResumed = true;
                }
            });
            // Displays the custom alert dialog.
            if (!isFinishing()) {
                dialog.show();
                if (message.equals(getString(R.string.low_quality)) || message.equals(getString(R.string.connection_error)) ||
                        message.equals(getString(R.string.internet_is_not_available_msg))) {
                    boolean isTablet = (getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE |
                            (getResources().getConfiguration().screenLayout
                                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    Window window = this.dialog.getWindow();
                    if (window != null) {
                        int width;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowMetrics windowMetrics = window.getWindowManager().getCurrentWindowMetrics();
                            WindowInsets windowInsets = windowMetrics.getWindowInsets();
                            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                            width = windowMetrics.getBounds().width() - insets.left - insets.right;
                        } else {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            @SuppressWarnings("deprecation")
                            Display display = window.getWindowManager().getDefaultDisplay();
                            display.getMetrics(displayMetrics);
                            width = displayMetrics.widthPixels;
                        }
                        int dialogWindowWidth = (int) (width * (isTablet ? 0.60 : 0.85));
                        int dialogWindowHeight = window.getAttributes().height;

                        window.getAttributes().dimAmount = 0.8f;
                        window.setLayout(dialogWindowWidth, dialogWindowHeight);
                    }
                }
            }
        }
    }

    // Tells the user that no wheel or only one wheel was detected in the uploaded image.
    public final void showNotDetectedDialog(String message) {
        // There are three outcomes. The update button opens TipsActivity, the cancel button opens
        // StepOneActivity, and closing the dialog any other way also opens StepOneActivity. Each
        // button sets its own flag before finish(). The dismiss listener checks both flags, so it
        // cannot start a second StepOneActivity after a button was used.
        if (!isFinishing()) {
            android.view.ViewGroup rootView = this.findViewById(android.R.id.content);
            View alertDialogAndroid =
                    LayoutInflater.from(this).inflate(R.layout.custom_not_detected_dialog, rootView, false);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView errorTV = alertDialogAndroid.findViewById(R.id.msg_tv);
            errorTV.setText(message);
            Button okButton = alertDialogAndroid.findViewById(R.id.buttonUpdate);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isTipsClicked) {
                        isTipsClicked = true;
                        v.startAnimation(clickAnimation);
                        final Intent tipIntent = new Intent(appContext, TipsActivity.class);
                        // TipsActivity is always told it was reached from step three.
                        tipIntent.putExtra("isReachedFromStepThree", true);
                        startActivity(tipIntent);
                        finish();
                    }
                }
            });
            Button cancelButton = alertDialogAndroid.findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go back to step one.
                    if (!isCancelClicked) {
                        isCancelClicked = true;
                        v.startAnimation(clickAnimation);
                        final Intent intent2 = new Intent(appContext, StepOneActivity.class);
                        intent2.putExtra("isBackFromStep2", false);
                        intent2.putExtra("isReachedFromStepThree", true);
                        intent2.putExtra("isFirstCreated", false);
                        startActivity(intent2);
                        finish();
                    }
                }
            });
            builder.setView(alertDialogAndroid);
            builder.setCancelable(true);
            dialog = builder.create();

            // Dismissing the dialog without a choice also goes back to step one.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isTipsClicked && !isCancelClicked) {
                        isResumed = false;
                        // Before leaving, both guards are set to true so no other button can start
                        // an action during the transition.
                        isActionInProgress = true;
                        isSettingsOpening = true;
                        Intent intent2 = new Intent(appContext, StepOneActivity.class);
                        intent2.putExtra("isBackFromStep2", false);
                        intent2.putExtra("isReachedFromStepThree", true);
                        intent2.putExtra("isFirstCreated", false);
                        startActivity(intent2);
                        finish();
                    }
                }
            });
            // Displays the custom alert dialog.
            if (!isFinishing()) {
                this.dialog.show();
                boolean isTablet = (getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE |
                        (getResources().getConfiguration().screenLayout
                                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                Window window = this.dialog.getWindow();
                if (window != null) {
                    int width;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowMetrics windowMetrics = window.getWindowManager().getCurrentWindowMetrics();
                        WindowInsets windowInsets = windowMetrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        width = windowMetrics.getBounds().width() - insets.left - insets.right;
                    } else {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        @SuppressWarnings("deprecation")
                        Display display = window.getWindowManager().getDefaultDisplay();
                        display.getMetrics(displayMetrics);
                        width = displayMetrics.widthPixels;
                    }
                    // Half the usable width on tablets and 85% on phones; for example, 918 px on a
                    // 1080 px phone.
                    int dialogWindowWidth = (int) (width * (isTablet ? 0.50 : 0.85));
                    int dialogWindowHeight = window.getAttributes().height;

                    window.getAttributes().dimAmount = 0.8f;
                    window.setLayout(dialogWindowWidth, dialogWindowHeight);
                }
            }
        }
    }

    // Offers a demo replacement with the first BBS wheel.
    public final void showWarningDialog() {
        // Show me replaces the wheels with the first catalogue entry through chooseRim, passing
        // two fixed name strings. Every close, including No thanks, runs the dismiss listener.
        // That listener clears isActionInProgress and then opens GuideActivity while
        // fenrenor.guideShown is false, or the bottom sheet otherwise.
        if (!isFinishing()) {
            android.view.ViewGroup rootView = this.findViewById(android.R.id.content);
            View alertDialogAndroid =
                    LayoutInflater.from(this).inflate(R.layout.custom_warning_dialog, rootView, false);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            Button showMeButton = alertDialogAndroid.findViewById(R.id.show_me_btn);
            showMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    // rims is filled by initRims in onCreate, so index 0 is the first entry added
                    // there.
                    RimItem firstRim = rims.get(0);
                    if (firstRim != null) {
                        chooseRim(firstRim, "userCheckAfterBuying", "FirstBBSWheel");
                    }
                }
            });
            Button noThanksButton = alertDialogAndroid.findViewById(R.id.no_thanks_btn);
            noThanksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                }
            });
            builder.setView(alertDialogAndroid);
            builder.setCancelable(true);
            dialog = builder.create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isActionInProgress = false;
                    if (!fenrenor.guideShown) {
                        Intent guideIntent = new Intent(appContext, GuideActivity.class);
                        guideIntent.putExtra("isReachedFromStepOne", isReachedFromStepOne);
                        guideIntent.putExtra("isReachedFromStepThree", isReachedFromStepThree);
                        guideIntent.putExtra("isSuccessfullyDetected", isSuccessfullyDetected);
                        guideIntent.putExtra("isOneWheelDetected", isOneWheelDetected);
                        guideIntent.putExtra("isError", isError);
                        startActivity(guideIntent);
                        finish();
                    } else {
                        showBottomSheet();
                    }
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    // Opens the replacement of the car's wheels with a catalogue rim ("show me" and a tap on a rim).
    public final void chooseRim(RimItem rim, String rimCompanyName, String rimName) {
        // Decodes the rim's image2dRes into selectedBitmap and registers it with fenrenor both as
        // an added bitmap and as the result. It records rim.name and then opens
        // ReplacementActivity with the navigation flags and the two name strings, with
        // isStreetWheel set to false. Finishing this screen means Back from the replacement screen
        // does not return here.
        selectedBitmap = BitmapFactory.decodeResource(appContext.getResources(), rim.image2dRes);
        fenrenor.addBitmap(selectedBitmap);
        fenrenor.setResultBitmap(selectedBitmap);
        fenrenor.selectedRimName = rim.name;
        Intent intent = new Intent(appContext, ReplacementActivity.class);
        intent.putExtra("isReachedFromStepOne", isReachedFromStepOne);
        intent.putExtra("rimCompanyName", rimCompanyName);
        intent.putExtra("rimName", rimName);
        intent.putExtra("isStreetWheel", false);
        intent.putExtra("isError", isError);
        intent.putExtra("isSuccessfullyDetected", isSuccessfullyDetected);
        intent.putExtra("isOneWheelDetected", isOneWheelDetected);
        startActivity(intent);
        finish();
    }

    /**
     * Calls billingClient.o() first, as onDestroy does, and then replaces itself instead of
     * popping the back stack. Arriving from step one or three leads to StepOneActivity with
     * isBackFromStep2 set to true. Any other arrival leads to StepThreeActivity with the detection
     * flags and isPostVectorNeeded set to false.
     */
    @Override
    public final void onBackPressed() {
        if (billingClient != null) {
            billingClient.o();
        }
        Intent intent2;
        if (isReachedFromStepThree || isReachedFromStepOne) {
            intent2 = new Intent(appContext, StepOneActivity.class);
            intent2.putExtra("isBackFromStep2", true);
            intent2.putExtra("isReachedFromStepThree", isReachedFromStepThree);
            intent2.putExtra("isFirstCreated", false);
        } else {
            intent2 = new Intent(appContext, StepThreeActivity.class);
            intent2.putExtra("isSuccessfullyDetected", isSuccessfullyDetected);
            intent2.putExtra("isOneWheelDetected", isOneWheelDetected);
            intent2.putExtra("isError", isError);
            intent2.putExtra("isStreetWheel", false);
            intent2.putExtra("isPostVectorNeeded", false);
        }
        startActivity(intent2);
        finish();
    }

    /**
     * Code 2 is the gallery request, and a granted first result opens the gallery. Code 1 is the
     * camera request and needs both results granted, in the order CAMERA then storage or media. On
     * denial, the settings dialog appears only when shouldShowRequestPermissionRationale is false
     * for the relevant permissions, which is the case after the user has chosen not to be asked
     * again. Other codes are ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String readMediaImages = Manifest.permission.READ_MEDIA_IMAGES;
        if (requestCode != 1) {
            if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : readMediaImages)) {
                    showSettingsDialog(getString(R.string.turn_on_storage));
                }
            }
            return;
        }
        // The length check guards the two-element read; a shorter or empty result array falls
        // through to the rationale check.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : readMediaImages)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showSettingsDialog(getString(R.string.turn_on_storage_and_camera));
        }
    }

    /**
     * Takes a View so a layout can bind it as a click handler. It opens SettingsActivity once and
     * ignores further taps until onResume clears isSettingsOpening.
     */
    public void openSettings(View view) {
        if (!isSettingsOpening) {
            view.startAnimation(clickAnimation);
            isSettingsOpening = true;
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * Binds a list of RimItem to rims_row views through RimViewHolder, and a null list counts as
     * zero items. Two instances are used: adapter over the full catalogue and filteredAdapter over
     * fenrenor.filteredRims. The floating button swaps the RecyclerView between them.
     */
    public final class RimAdapter extends RecyclerView.Adapter {
        public List<RimItem> items;

        /**
         * Listeners are created anew on every bind, so a recycled holder always refers to the rim
         * and position it currently shows.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RimViewHolder holder = (RimViewHolder) viewHolder;
            List<RimItem> rimList = items;
            if (rimList != null) {
                RimItem rim = rimList.get(position);
                if (rim != null) {
                    holder.rimImage.setImageResource(rim.image3dRes);
                    holder.cardView.setCardBackgroundColor(Color.WHITE);
                    holder.rimImage.setOnClickListener(new RimClickListener(this, holder, rim));
                    // Only small and normal screens get a long-click listener, built with the
                    // bound position; large and xlarge screens get none.
                    int screenSize = StepTwoActivity.this.getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;
                    // long press is only enabled on small and normal screens
                    if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                            || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        holder.rimImage.setOnLongClickListener(new RimLongClickListener(this, holder, position));
                    }
                }
            }
        }

        /**
         * Keeps the given list itself, so changes to that list show up after the adapter is
         * notified.
         */
        public RimAdapter(List<RimItem> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            List<RimItem> rimList = items;
            return rimList != null ? rimList.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // Inflated with the parent for layout params but not attached, since the RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.rims_row, group, false);
            return new RimViewHolder(view);
        }
    }
}
