/*
 * Runs the first screen of the flow. A photo comes from the camera or the picker, is cropped to
 * the screen's ratio with the long side first, and is rejected if too small. Otherwise it is
 * uploaded in non-debuggable builds, downscaled, and handed to the application object. Each photo
 * source is a chain of ActivityResultLaunchers: the capture or pick writes a temp file, startCrop
 * launches UCrop, and the crop result feeds loadCroppedImage. Permission answers return through
 * onRequestPermissionsResult by request code, and Next for a user photo needs the remote version
 * string, which signInAndLoad fetches after anonymous sign-in. Boolean in-progress flags block
 * double taps; onResume and dialog dismissal clear them.
 */
package app.fenrenor;

import analytics.EventLogger;
import network.NetworkUtils;
import androidx.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.billing.FirebaseUploadFailureListener;
import app.billing.FirebaseUploadSuccessListener;
import app.billing.StepOneAgreePrivacyListener;
import app.billing.StepOneCameraRunnable;
import app.billing.StepOneCancelListener;
import app.billing.StepOneDeclinePrivacyListener;
import app.billing.StepOneDismissListener;
import app.billing.StepOneExitListener;
import app.billing.StepOneNetworkRunnable;
import app.billing.StepOnePermissionRunnable;
import app.billing.StepOnePrivacyListener;
import app.billing.StepOneResetDismissListener;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.auth.FirebaseAuth;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * First screen of the flow. The user takes or picks a car photo, crops it to the screen's aspect
 * ratio, then moves on with Next. Image and pipeline state live on the Fenrenor application
 * object, so they survive going back and forth between screens.
 */
public class StepOneActivity extends AppCompatActivity {

    public static final int NO_REQUEST_CODE = 0;

    /**
     * Root of the default Firebase Storage bucket, set in onCreate; loadCroppedImage writes raw
     * photos under it.
     */
    public StorageReference storage;

    /**
     * The most recently created dialog. Every dialog method here overwrites it, and button
     * handlers and VersionListener dismiss whatever it holds at that moment.
     */
    public AlertDialog dialog;

    /**
     * Boxed result of the last background reachability check. It is null until the first check,
     * written on a worker thread, read inside runOnUiThread, and set back to false after a
     * successful use.
     */
    public Boolean internetAvailable;

    /**
     * Permission bookkeeping for request code 2 (Upload). The first denial without a rationale
     * only clears this flag; a later one opens the settings dialog.
     */
    public boolean uploadStorageFirstAsk = true;

    /**
     * Guards against double taps on Next, Take photo and Upload. Each flag is set when its action
     * starts and cleared by onResume or by dismissing an error or settings dialog.
     */
    public boolean nextInProgress = false;

    public boolean takePhotoInProgress = false;

    public boolean uploadInProgress = false;

    /**
     * Same first-denial rule as uploadStorageFirstAsk, for request code 1 (storage plus camera).
     */
    public boolean cameraFirstAsk = true;

    /**
     * Same first-denial rule, for request code 3 (storage for Next).
     */
    public boolean storageFirstAsk = true;

    /**
     * Loaded from the isUserAgreeToPrivacy and isPrivacyAlreadyPoppedUp preferences in onCreate.
     */
    public boolean privacyAccepted = false;

    public boolean privacyShown = false;

    public ImageView carImageView;

    /**
     * Application context, used for preferences, intents, FileProvider lookups and the event
     * logger.
     */
    public Context appContext;

    public Fenrenor fenrenor;

    /**
     * Read from the isBackFromStep2 and isFirstCreated extras. firstCreated starts a background
     * sign-in in onCreate, VersionListener clears it when a version loads, and SignInListener sets
     * it again when sign-in fails.
     */
    public boolean backFromStepTwo = false;

    public boolean firstCreated = false;

    /**
     * Press feedback shared by every button here: fades the tapped view from full to 70 percent
     * opacity.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.7F);

    /**
     * Filled from fenrenor.version. Null means the remote value has not loaded yet, which
     * triggers a network check and sign-in. Any value other than "2_0" shows the update dialog
     * instead of continuing.
     */
    public String version = "";

    public String logTag = StepOneActivity.class.getSimpleName();

    /**
     * Created by SignInListener on the first successful sign-in if still null.
     */
    public FirebaseDatabase database;

    /**
     * Usable window size in pixels, measured once in onCreate; startCrop reduces it to the crop
     * ratio.
     */
    public int screenWidth;

    public int screenHeight;

    /**
     * Crop ratio with the longer side first. startCrop sets it and loadCroppedImage reuses it to
     * size the downscaled bitmap, so a crop must have been started before its result is loaded.
     */
    public int aspectX;

    public int aspectY;

    /**
     * Set when a capture, pick or crop returns without a result; onResume then puts originalBitmap
     * back into the view.
     */
    public boolean imageLoadFailed;

    public EventLogger eventLogger;

    public SharedPreferences prefs;

    /**
     * Video link mirrored in the youtubeStr preference; while it is null, each sign-in also reads
     * the Youtube node.
     */
    public String youtubeUrl;

    public SharedPreferences.Editor prefsEditor;

    public boolean settingsOpened = false;

    /**
     * Fallback image for onResume: the layout's default drawable at first, replaced by the view's
     * bitmap when a photo permission is granted.
     */
    public Bitmap originalBitmap;

    /**
     * Bitmap shown in carImageView and passed to the application object as the working original.
     */
    public Bitmap currentBitmap;

    /**
     * Three chained launchers: the camera or picker result starts the crop, and the crop result
     * loads the image.
     */
    public ActivityResultLauncher<Intent> takePictureLauncher;

    public ActivityResultLauncher<Intent> pickImageLauncher;

    public ActivityResultLauncher<Intent> cropLauncher;

    /**
     * Temp JPEG shared between the capture or pick step and the crop step; camera photos are
     * cropped in place into this same file.
     */
    public File tempFile;

    /**
     * True while the exit confirmation is pending. A second back press then quits; onResume resets
     * it.
     */
    public boolean exitPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_one);
        appContext = getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The cast requires the manifest to name Fenrenor as the application class.
        fenrenor = (Fenrenor) getApplication();
        carImageView = findViewById(R.id.car_img_view);
        eventLogger = new EventLogger(appContext);
        imageLoadFailed = false;
        // Captures the layout's default image as the restore fallback; the cast needs the view's
        // drawable to be a BitmapDrawable.
        originalBitmap = ((BitmapDrawable) carImageView.getDrawable()).getBitmap();
        // On API 30 and later the usable size is the window bounds minus system-bar insets; older
        // versions take the display metrics as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int horizontalInsets = insets.left + insets.right;
            int verticalInsets = insets.top + insets.bottom;
            Rect bounds = metrics.getBounds();
            screenWidth = bounds.width() - horizontalInsets;
            screenHeight = bounds.height() - verticalInsets;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A plain launch may carry no extras, which leaves both flags false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            backFromStepTwo = bundle.getBoolean("isBackFromStep2", false);
            firstCreated = bundle.getBoolean("isFirstCreated", false);
        }
        // Coming back from step two reuses the image already stored on the application object.
        // Otherwise the state resets to the bundled default car, which is marked as detected and
        // as PNG input so Next skips detection.
        if (backFromStepTwo) {
            currentBitmap = fenrenor.copyOriginalBitmap();
            fenrenor.detectionDone = fenrenor.detectionDone;
            fenrenor.usesPngEngineInput = fenrenor.usesPngEngineInput;
        } else {
            fenrenor.displayIndex = 0;
            Drawable pngCar = ContextCompat.getDrawable(appContext, R.drawable.default_car);
            if (pngCar != null) {
                currentBitmap = ((BitmapDrawable) pngCar).getBitmap();
                fenrenor.setOriginalBitmap(currentBitmap);
                fenrenor.detectionDone = true;
                fenrenor.usesPngEngineInput = true;
            } else {
                currentBitmap = fenrenor.copyOriginalBitmap();
                fenrenor.detectionDone = false;
                fenrenor.usesPngEngineInput = false;
            }
        }
        carImageView.setImageBitmap(currentBitmap);
        // Clears the application's bitmaps, adds a mutable copy of the image and stores that copy
        // as the original; currentBitmap is then read back from it. A null or recycled bitmap
        // skips this step.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            Bitmap bmp = currentBitmap.copy(currentBitmap.getConfig(), true);
            fenrenor.clearBitmaps();
            fenrenor.addBitmap(bmp);
            fenrenor.setOriginalBitmap(bmp);
            currentBitmap = fenrenor.copyOriginalBitmap();
        }
        privacyShown = prefs.getBoolean("isPrivacyAlreadyPoppedUp", false);
        privacyAccepted = prefs.getBoolean("isUserAgreeToPrivacy", false);
        youtubeUrl = prefs.getString("youtubeStr", null);
        // Launched with isFirstCreated: loads version and video link in the background without
        // navigating.
        if (firstCreated) {
            signInAndLoad(false);
        }
        storage = FirebaseStorage.getInstance().getReference();
        // Takes whatever version the application already holds; if it is null, Next runs a network
        // check and sign-in before routing.
        version = fenrenor.version;
        if (!fenrenor.usesPngEngineInput) {
            fenrenor.addBitmap(currentBitmap);
        }
        // Camera result: on success the temp file is both crop source and destination, so the
        // cropped image overwrites the capture.
        takePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                imageLoadFailed = false;
                                if (tempFile != null) {
                                    Uri uri = Uri.fromFile(tempFile);
                                    StepOneActivity.startCrop(StepOneActivity.this, uri, uri);
                                }
                            } else {
                                // Any other result code, such as a cancelled camera, marks the
                                // load failed and lets Take photo be tapped again.
                                imageLoadFailed = true;
                                takePhotoInProgress = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Picker result: the picked content uri is the crop source and a new temp file is the
        // destination.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            int resultCode = result.getResultCode();
                            Intent data = result.getData();
                            if (resultCode == RESULT_OK && data != null) {
                                Uri selectedImageUri = data.getData();
                                File tempFile = null;
                                try {
                                    tempFile = File.createTempFile("JPEG_", ".jpg");
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                StepOneActivity.this.tempFile = tempFile;
                                if (StepOneActivity.this.tempFile != null) {
                                    Uri destinationUri = Uri.fromFile(StepOneActivity.this.tempFile);
                                    StepOneActivity.startCrop(StepOneActivity.this, selectedImageUri, destinationUri);
                                }
                            } else {
                                // A cancelled pick or a result without data marks the load failed
                                // and lets Upload be tapped again.
                                imageLoadFailed = true;
                                uploadInProgress = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Crop result: UCrop returns the written file's uri under the same OutputUri key used when
        // it was launched.
        cropLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            int resultCode = result.getResultCode();
                            Intent data = result.getData();
                            if (resultCode == RESULT_OK && data != null) {
                                imageLoadFailed = false;
                                // A missing output uri loads nothing and leaves imageLoadFailed
                                // false.
                                final Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                                if (resultUri != null) {
                                    StepOneActivity.loadCroppedImage(StepOneActivity.this, resultUri);
                                }
                            } else {
                                imageLoadFailed = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!nextInProgress) {
                    view.startAnimation(clickAnimation);
                    nextInProgress = true;
                    // The storage permission depends on the platform: WRITE_EXTERNAL_STORAGE
                    // before Android 13, READ_MEDIA_IMAGES from Android 13 on.
                    StepOneActivity.proceedWithPermission(StepOneActivity.this, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.WRITE_EXTERNAL_STORAGE : android.Manifest.permission.READ_MEDIA_IMAGES);
                }
            }
        });

        ImageButton takePicBtn = findViewById(R.id.take_pic_btn);
        takePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!takePhotoInProgress) {
                    view.startAnimation(clickAnimation);
                    eventLogger.logEvent("1TP", "Take photo");
                    // The flag only guards later clicks, which arrive on the UI thread after this
                    // handler returns, so setting it after start() still blocks them.
                    new Thread(new StepOneCameraRunnable(StepOneActivity.this)).start();
                    takePhotoInProgress = true;
                }
            }
        });
        ImageButton uploadPicBtn = findViewById(R.id.upload_pic_btn);
        uploadPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!uploadInProgress) {
                    view.startAnimation(clickAnimation);
                    eventLogger.logEvent("1UP", "Upload photo");
                    new Thread(new StepOnePermissionRunnable(StepOneActivity.this)).start();
                    uploadInProgress = true;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes: 1 is storage plus camera for Take photo, 2 is storage for Upload, and 3
        // is storage for Next, sent by proceedWithPermission. Results follow the requested order,
        // so code 1 needs two granted entries.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Before the photo source opens, the bitmap now on screen becomes the restore
                    // fallback; for a user photo it is also added to the application's list.
                    if (carImageView.getDrawable() != null) {
                        originalBitmap = ((BitmapDrawable) carImageView.getDrawable()).getBitmap();
                        if (!fenrenor.usesPngEngineInput) {
                            fenrenor.addBitmap(originalBitmap);
                        }
                    }
                    takePhoto();
                } else {
                    // While the system would still show a rationale, the denial is not final and
                    // nothing else happens. Otherwise the first such denial only clears
                    // cameraFirstAsk, and later ones send the user to app settings.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            ? (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
                            : (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_MEDIA_IMAGES) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)))
                        break;
                    if (cameraFirstAsk) {
                        cameraFirstAsk = false;
                    } else {
                        showSettingsDialog(getString(R.string.turn_on_storage_and_camera));
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (carImageView.getDrawable() != null) {
                        originalBitmap = ((BitmapDrawable) carImageView.getDrawable()).getBitmap();
                        if (!fenrenor.usesPngEngineInput) {
                            fenrenor.addBitmap(originalBitmap);
                        }
                    }
                    pickFromGallery();
                } else {
                    // Same rationale and first-denial rule as code 1, for the storage permission
                    // only.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            ? ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            : ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                        break;
                    }
                    if (uploadStorageFirstAsk) {
                        uploadStorageFirstAsk = false;
                    } else {
                        showSettingsDialog(getString(R.string.turn_on_storage));
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    if (fenrenor.usesPngEngineInput) {
                        intent = new Intent(appContext, StepTwoActivity.class);
                        intent.putExtra("isBackFromGuide", false);
                        intent.putExtra("isReachedFromStepOne", true);
                        intent.putExtra("isReachedFromStepThree", false);
                    } else {
                        // No version yet: reachability is checked off the UI thread, then sign-in
                        // runs with launchAfterLoad set, so VersionListener does the routing. No
                        // intent starts here.
                        if (version == null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    internetAvailable = NetworkUtils.isInternetAvailable();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (internetAvailable) {
                                                signInAndLoad(true);
                                                internetAvailable = false;
                                            } else {
                                                showErrorDialog(getString(R.string.internet_is_not_available_msg));
                                            }
                                        }
                                    });
                                }
                            }).start();
                            break;
                        }
                        // Only the exact string 2_0 lets the flow continue; any other value,
                        // including an empty string, shows the update prompt.
                        if (!version.equals("2_0")) {
                            showUpdateDialog();
                            break;
                        } else {
                            // A photo that is already detected goes to step two; an undetected one
                            // goes to DetectionActivity first.
                            if (fenrenor.detectionDone) {
                                intent = new Intent(appContext, StepTwoActivity.class);
                            } else {
                                intent = new Intent(appContext, DetectionActivity.class);
                            }
                            intent.putExtra("isBackFromGuide", false);
                            intent.putExtra("isReachedFromStepOne", true);
                            intent.putExtra("isReachedFromStepThree", false);
                        }
                    }
                    // These extras are added on both routes, so step two opened from the default
                    // image also sees isSuccessfullyDetected as true.
                    intent.putExtra("isSuccessfullyDetected", true);
                    intent.putExtra("isOneWheelDetected", false);
                    intent.putExtra("isError", false);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack; onCreate rebuilds state
                    // from extras when it is opened again.
                    finish();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        : !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                    // Denied with no rationale offered: the first time only clears
                    // storageFirstAsk, and repeat denials open the settings dialog.
                    if (storageFirstAsk) {
                        storageFirstAsk = false;
                    } else {
                        showSettingsDialog(getString(R.string.turn_on_storage));
                    }
                }
        }
    }

    /**
     * Reduces the screen size to its smallest ratio with the long side first, then launches UCrop
     * locked to that ratio. Example: 1080x2340 gives remainder 1080 % 2340 = 1080, gcd(2340, 1080)
     * = 180, so aspectX = 2340 / 180 = 13 and aspectY = 1080 / 180 = 6. A zero height gives 1:0.
     * Width and height must not both be zero, because a zero gcd makes the divisions throw
     * ArithmeticException.
     */
    public static void startCrop(StepOneActivity activity, Uri source, Uri destination) {
        int width = activity.screenWidth;
        int height = activity.screenHeight;
        int remainder = height == 0 ? width : width % height;
        int gcd = activity.gcd(height, remainder);
        if (width > height) {
            activity.aspectX = width / gcd;
            activity.aspectY = height / gcd;
        } else {
            activity.aspectX = height / gcd;
            activity.aspectY = width / gcd;
        }
        Bundle cropOptions = new Bundle();
        // The crop is saved as JPEG at quality 100, with a maximum bitmap size of 10000; the
        // extras use UCrop's own key strings.
        cropOptions.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        cropOptions.putInt("com.yalantis.ucrop.CompressionQuality", 100);
        cropOptions.putInt("com.yalantis.ucrop.MaxBitmapSize", 10000);
        cropOptions.putString("com.yalantis.ucrop.UcropToolbarTitleText", activity.getString(R.string.crop_photo));
        Intent cropIntent = new Intent();
        Bundle args = new Bundle();
        args.putParcelable("com.yalantis.ucrop.InputUri", source);
        args.putParcelable("com.yalantis.ucrop.OutputUri", destination);
        float _aspectX = activity.aspectX;
        float _aspectY = activity.aspectY;
        args.putFloat("com.yalantis.ucrop.AspectRatioX", _aspectX);
        args.putFloat("com.yalantis.ucrop.AspectRatioY", _aspectY);
        args.putAll(cropOptions);
        cropIntent.setClass(activity, UCropActivity.class);
        cropIntent.putExtras(args);
        // If no activity handles the intent, the error is only logged, and the caller's
        // in-progress flag stays set until onResume.
        try {
            activity.cropLauncher.launch(cropIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cropped file. When the image is at least 300 px tall, it becomes the current
     * image, and the pipeline state resets so the next Next runs detection.
     */
    public static void loadCroppedImage(StepOneActivity activity, Uri resultUri) {
        String path = resultUri.getPath();
        if (path != null) {
            File image = new File(path);
            FileInputStream fis = null;
            // If the file is missing, fis stays null; decodeStream then returns null and
            // everything below the null check is skipped.
            try {
                fis = new FileInputStream(image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap localBitmap = BitmapFactory.decodeStream(fis);
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.fenrenor.addBitmap(localBitmap);
            if (localBitmap != null) {
                // Images under 300 px tall are rejected with the low-quality dialog, and the
                // current image stays as it was.
                if (localBitmap.getHeight() < 300) {
                    activity.showErrorDialog(activity.getString(R.string.low_quality));
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap originalBitmap = localBitmap;
                    // The upload copy is encoded as JPEG at quality 75, separate from the bitmap
                    // kept in memory.
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] data = baos.toByteArray();
                    // Only non-debuggable builds upload the raw photo
                    if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        // The upload is named by the current millisecond time. It is not awaited
                        // and reports only through the two listeners.
                        StorageReference fileRef = activity.storage.child("Android/rawCars/" + System.currentTimeMillis() + ".jpeg");
                        UploadTask uploadTask = fileRef.putBytes(data);
                        uploadTask.addOnFailureListener(new FirebaseUploadFailureListener());
                        uploadTask.addOnSuccessListener(new FirebaseUploadSuccessListener());
                    }
                    // Images wider than 1920 px are scaled to 1920 wide, and the height comes from
                    // the crop ratio, not the source. Example: 4000x1846 at 13:6 gives 1920 / (13
                    // / 6) = 886.15, cast to 886, so both scale factors are 0.48.
                    final int compactMaxSize = 1920;
                    if (originalBitmap.getWidth() > compactMaxSize) {
                        int compactHeight = (int) (compactMaxSize / ((double) activity.aspectX / activity.aspectY));
                        int sourceWidth = originalBitmap.getWidth();
                        int sourceHeight = originalBitmap.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale((float) compactMaxSize / sourceWidth, (float) compactHeight / sourceHeight);
                        Bitmap compactBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
                        activity.fenrenor.addBitmap(originalBitmap);
                        activity.fenrenor.addBitmap(compactBitmap);
                        activity.fenrenor.addBitmap(compactBitmap);
                        activity.currentBitmap = compactBitmap;
                    } else {
                        activity.currentBitmap = originalBitmap;
                    }
                    // Resetting these fields marks the new photo as undetected user input, so Next
                    // and VersionListener take the detection route.
                    activity.fenrenor.selectedWheelSize = "0";
                    activity.fenrenor.setOriginalBitmap(activity.currentBitmap);
                    activity.carImageView.setImageBitmap(activity.currentBitmap);
                    activity.fenrenor.detectionDone = false;
                    activity.fenrenor.allowResultUpload = true;
                    activity.fenrenor.usesPngEngineInput = false;
                    activity.fenrenor.wheelSizeIncreased = false;
                    activity.fenrenor.guideShown = false;
                    activity.fenrenor.displayIndex = 0;
                }
                // The temp file is deleted once decoded, whether or not it passed the size check.
                image.delete();
            }
        }
    }

    /**
     * The camera app writes into the temp file through a FileProvider uri. The authority
     * "app.fenrenor.provider" must match the provider declared in the manifest, or getUriForFile
     * throws.
     */
    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The temp file goes in the default temporary directory; if it cannot be created, no
        // camera intent is launched.
        File tempFile = null;
        try {
            tempFile = File.createTempFile("JPEG_", ".jpg");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.tempFile = tempFile;
        if (this.tempFile != null) {
            Uri tempFileUri = FileProvider.getUriForFile(appContext, "app.fenrenor" + ".provider", this.tempFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
            // Without a camera app the error is only logged.
            try {
                takePictureLauncher.launch(takePictureIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        Intent chooserIntent = Intent.createChooser(intent, "Select Picture");
        try {
            pickImageLauncher.launch(chooserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the settings view; settingsOpened blocks a second SettingsActivity until
     * onResume clears it.
     */
    public void openSettings(View view) {
        if (!settingsOpened) {
            view.startAnimation(clickAnimation);
            settingsOpened = true;
            Intent intent = new Intent(StepOneActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Entry point for Next with the needed storage permission. If the permission is missing, it
     * requests it with code 3 and onRequestPermissionsResult continues. If granted, an undetected
     * user photo needs version 2_0 before DetectionActivity opens: a null version starts
     * StepOneNetworkRunnable instead, and a different value shows the update prompt. The default
     * image, or a detected photo, goes straight to StepTwoActivity. On either route this activity
     * finishes.
     */
    public static void proceedWithPermission(StepOneActivity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 3);
        } else {
            Intent intent;
            if (!activity.fenrenor.usesPngEngineInput && !activity.fenrenor.detectionDone) {
                if (activity.version == null) {
                    new Thread(new StepOneNetworkRunnable(activity)).start();
                    return;
                }
                if (!activity.version.equals("2_0")) {
                    activity.showUpdateDialog();
                    return;
                }
                intent = new Intent(activity.appContext, DetectionActivity.class);
                intent.putExtra("isReachedFromStepOne", true);
                intent.putExtra("isReachedFromStepThree", false);
                intent.putExtra("isSuccessfullyDetected", false);
            } else {
                intent = new Intent(activity.appContext, StepTwoActivity.class);
                intent.putExtra("isBackFromGuide", false);
                intent.putExtra("isReachedFromStepOne", true);
                intent.putExtra("isReachedFromStepThree", false);
                intent.putExtra("isSuccessfullyDetected", true);
            }
            intent.putExtra("isOneWheelDetected", false);
            intent.putExtra("isError", false);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Registered in onResume and removed in onPause, so it reacts to connectivity changes only
     * while this screen is resumed. The bundled default image needs no remote data, so the
     * receiver returns at once for it. Otherwise reachability is checked on a worker thread. On
     * the UI thread, a missing version or link then starts a background sign-in, and the
     * no-internet dialog appears only while the version is still missing.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fenrenor.usesPngEngineInput) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    internetAvailable = NetworkUtils.isInternetAvailable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (internetAvailable) {
                                if (version == null || youtubeUrl == null) {
                                    signInAndLoad(false);
                                }
                                internetAvailable = false;
                            } else {
                                if (version == null) {
                                    showErrorDialog(getString(R.string.internet_is_not_available_msg));
                                }
                            }
                        }
                    });
                }
            }).start();

        }
    };

    /**
     * Starts anonymous sign-in; SignInListener then reads the remote nodes, and its listener is
     * tied to this activity's lifecycle. With isNext set, a non-cancelable wait dialog is shown
     * first and stored in dialog, and VersionListener dismisses it before routing.
     */
    public void signInAndLoad(final boolean isNext) {
        // Show progress dialog if needed
        if (isNext && !isFinishing()) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_wait_dialog, viewGroup, false);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.color_dark_red), PorterDuff.Mode.SRC_IN));
            // Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setView(view);
            builder.setCancelable(false);
            // Create alert dialog object via builder
            dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
                int sizeMask = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                boolean isLargeScreen = sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE || sizeMask == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                Window window = dialog.getWindow();
                if (window != null) {
                    int width;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                        WindowInsets windowInsets = metrics.getWindowInsets();
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        int horizontalInsets = insets.left + insets.right;
                        Rect bounds = metrics.getBounds();
                        width = bounds.width() - horizontalInsets;
                    } else {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        width = displaymetrics.widthPixels;
                    }
                    // The wait dialog takes 30 percent of the usable width on large or xlarge
                    // screens and 60 percent otherwise. The compound assignment truncates to int,
                    // so 1080 * 0.6 gives 648.
                    width *= isLargeScreen ? 0.3 : 0.6;
                    int height = window.getAttributes().height;
                    window.getAttributes().dimAmount = 0.8f;
                    window.setLayout(width, height);
                }

            }
        }
        // Sign in to Firebase for anonymous user authentication
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new SignInListener(this, isNext));
    }

    /**
     * Privacy prompt whose link, agree and decline actions each have their own listener;
     * requestCode is passed to the agree listener. The prompt becomes the current dialog and can
     * be cancelled.
     */
    public static void showPrivacyDialog(final StepOneActivity activity, int requestCode) {
        if (!activity.isFinishing()) {
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_privacy_policy, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            TextView privacyTv = view.findViewById(R.id.privacy_tv);
            privacyTv.setOnClickListener(new StepOnePrivacyListener(activity));
            TextView agreeTv = view.findViewById(R.id.agree_tv);
            agreeTv.setOnClickListener(new StepOneAgreePrivacyListener(activity, requestCode));
            TextView cancelTv = view.findViewById(R.id.cancel_tv);
            cancelTv.setOnClickListener(new StepOneDeclinePrivacyListener(activity));
            builder.setView(view);
            builder.setCancelable(true);
            activity.dialog = builder.create();
            activity.dialog.setOnDismissListener(new StepOneDismissListener(activity));
            if (!activity.isFinishing()) {
                activity.dialog.show();
            }
        }
    }


    /**
     * Two-step exit. The first press shows a confirmation dialog and sets exitPending. A press
     * while it is still set resets the retry count, display index, guide and session fields on the
     * application object, then finishes every activity in the task.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            fenrenor.retryCount = 0;
            fenrenor.displayIndex = 0;
            fenrenor.guideShown = false;
            fenrenor.sessionStarted = false;
            finishAffinity();
        } else {
            exitPending = true;
            String msg = getString(R.string.want_to_exit_the_app);
            if (!isFinishing()) {
                ViewGroup viewGroup = findViewById(android.R.id.content);
                View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_exit_dialog, viewGroup, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                TextView msgTv = view.findViewById(R.id.msg_tv);
                msgTv.setText(msg);
                Button settingsBtn = view.findViewById(R.id.yesBtn);
                settingsBtn.setOnClickListener(new StepOneExitListener(this));
                Button closeBtn = view.findViewById(R.id.noBtn);
                closeBtn.setOnClickListener(new StepOneCancelListener(this));
                builder.setView(view);
                builder.setCancelable(true);
                dialog = builder.create();
                dialog.setOnDismissListener(new StepOneResetDismissListener(this));
                if (!isFinishing()) {
                    dialog.show();
                    int sizeMask = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    boolean isLargeScreen = sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE || sizeMask == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        int width;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                            WindowInsets windowInsets = metrics.getWindowInsets();
                            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                            int horizontalInsets = insets.left + insets.right;
                            Rect bounds = metrics.getBounds();
                            width = bounds.width() - horizontalInsets;
                        } else {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            width = displaymetrics.widthPixels;
                        }
                        // The confirmation dialog takes 60 percent of the usable width on large
                        // screens and 85 percent otherwise, truncated to whole pixels.
                        width *= isLargeScreen ? 0.6 : 0.85;
                        int height = window.getAttributes().height;
                        window.getAttributes().dimAmount = 0.8f;
                        window.setLayout(width, height);
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a hint to the runtime, which may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Clears the double-tap guards and exitPending and starts listening for connectivity. It keeps
     * the shown image unless a load failed or the view has no bitmap; in those cases
     * originalBitmap is put back.
     */
    @Override
    public void onResume() {
        super.onResume();
        nextInProgress = false;
        takePhotoInProgress = false;
        uploadInProgress = false;
        settingsOpened = false;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        exitPending = false;
        if (!imageLoadFailed) {
            Drawable d = carImageView.getDrawable();
            boolean isImageViewSuccess = d != null;
            Bitmap bitmap = null;
            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }
            // For a user photo, each resume adds the displayed bitmap to the application's list;
            // the default image adds nothing.
            if (!fenrenor.usesPngEngineInput) {
                fenrenor.addBitmap(bitmap);
            }
            if (isImageViewSuccess) {
                if (bitmap == null) {
                    isImageViewSuccess = false;
                }
            }
            if (isImageViewSuccess) {
                return;
            }
        }
        carImageView.setImageBitmap(originalBitmap);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, and here that is
            // only logged.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive Euclid's algorithm. Example: gcd(2340, 1080) becomes gcd(1080, 180), then gcd(180,
     * 0) = 180. A zero second argument returns the first, so gcd(0, 0) is 0.
     */
    public int gcd(int a, int b) {
        if (b == 0)
            return a;
        return gcd(b, a % b);
    }

    /**
     * One-button message dialog; dismissing it in any way re-enables Next, Take photo and Upload.
     */
    public void showErrorDialog(String msg) {
        if (!isFinishing()) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView msgTv = view.findViewById(R.id.msg_tv);
            msgTv.setText(msg);
            Button okBtn = view.findViewById(R.id.buttonOk);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    takePhotoInProgress = false;
                    uploadInProgress = false;
                    nextInProgress = false;
                }
            });
            if (!isFinishing()) {
                dialog.show();
                // Only the low-quality and no-internet messages get a custom width, found by
                // comparing the text with the string resources; other messages keep the default
                // size.
                if (msg.equals(getString(R.string.low_quality)) || msg.equals(getString(R.string.internet_is_not_available_msg))) {
                    int sizeMask = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    boolean isLargeScreen = sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE || sizeMask == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        int width;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowMetrics metrics = window.getWindowManager().getCurrentWindowMetrics();
                            WindowInsets windowInsets = metrics.getWindowInsets();
                            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                            int horizontalInsets = insets.left + insets.right;
                            Rect bounds = metrics.getBounds();
                            width = bounds.width() - horizontalInsets;
                        } else {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            width = displaymetrics.widthPixels;
                        }
                        width *= isLargeScreen ? 0.6 : 0.85;
                        int height = window.getAttributes().height;
                        window.getAttributes().dimAmount = 0.8f;
                        window.setLayout(width, height);
                    }
                }
            }
        }
    }

    /**
     * Dialog whose button opens this app's system details page; dismissing it re-enables all three
     * actions.
     */
    public void showSettingsDialog(String msg) {
        if (!isFinishing()) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_settings_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            TextView msgTv = view.findViewById(R.id.msg_tv);
            msgTv.setText(msg);
            Button settingsBtn = view.findViewById(R.id.openSettingsBtn);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The start goes through the application context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", appContext.getPackageName(), null);
                    settingsIntent.setData(uri);
                    appContext.startActivity(settingsIntent);
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    uploadInProgress = false;
                    takePhotoInProgress = false;
                    nextInProgress = false;
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Update prompt: the update button opens the store address from resources and leaves the
     * dialog open, while cancel dismisses it. Dismissal clears only nextInProgress.
     */
    public void showUpdateDialog() {
        if (!isFinishing()) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_update_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            Button okBtn = view.findViewById(R.id.buttonUpdate);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    String uriStr = getString(R.string.url_to_google_store);
                    Intent googleStoreIntent = new Intent(Intent.ACTION_VIEW);
                    googleStoreIntent.setData(Uri.parse(uriStr));
                    startActivity(googleStoreIntent);
                }
            });
            Button cancelBtn = view.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    dialog.dismiss();
                }
            });
            // Set on the builder, so create() attaches it to the dialog it builds.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    nextInProgress = false;
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            dialog = builder.create();
            if(!isFinishing()) {
                dialog.show();
            }
        }
    }
}
