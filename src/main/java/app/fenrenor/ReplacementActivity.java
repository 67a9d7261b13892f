/*
 * Runs one wheel replacement on a background thread and then hands off to StepThreeActivity.
 * onCreate reads the wheel extras, takes the car and rim bitmaps from the Fenrenor application
 * object and starts processingThread. That thread writes the watermark, car and rim images into
 * one cache folder, calls CoreWrapper.invoker on that folder, reads the result back from the car
 * image file, uploads images to Firebase Storage and deletes the temp files. The outcome travels
 * in engineResult, and on the UI thread only the exact string "Success" counts as success.
 * processingThread also acts as a visibility flag: onPause clears it, which stops the final
 * navigation and makes the next onResume open StepTwoActivity instead.
 */
package app.fenrenor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.appcompat.app.AppCompatActivity;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import androidx.core.content.ContextCompat;

public class ReplacementActivity extends AppCompatActivity {

    // Firebase Storage reference
    public StorageReference storageReference;

    // Magic Engine objects & fields
    public File carImageFile;
    /**
     * Set by the worker thread once the matching image has been written and read by
     * deleteTempFiles, which skips any file reference that is still null.
     */
    public File rimImageFile;
    public File watermarkFile;
    public Bitmap resultImage;
    /**
     * Written on the worker thread and read inside runOnUiThread; null, "Failed" or any text other
     * than "Success" leads to the error extras.
     */
    public String engineResult;
    public String rimCompanyName;
    public String rimName;
    public Bitmap carImage;
    public Bitmap rimImage;
    public Context appContext;
    public Fenrenor fenrenor;

    public boolean isStreetWheel;
    /**
     * Passed unchanged as the last invoker argument; it stays "0" when the intent has no extras or
     * no wheelSizeStr.
     */
    public String wheelSize = "0";
    /**
     * Non-null from onCreate until onPause; the final navigation and onResume both test it to tell
     * whether the screen stayed in front for the whole run.
     */
    public Thread processingThread;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle inputBundle) {
        super.onCreate(inputBundle);
        setContentView(R.layout.activity_replacement);
        appContext = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isStreetWheel = extras.getBoolean("isStreetWheel", false);
            rimCompanyName = extras.getString("rimCompanyName");
            rimName = extras.getString("rimName");
            // Checked before assigning, so a missing size keeps the "0" default instead of
            // becoming null.
            if(extras.getString("wheelSizeStr") != null) {
                wheelSize = extras.getString("wheelSizeStr");
            }
        }

        storageReference = FirebaseStorage.getInstance().getReference();

        // getApplication must return a Fenrenor or the cast throws; that object carries bitmaps,
        // predictions and flags between screens.
        fenrenor = (Fenrenor) getApplication();
        carImage = fenrenor.copyOriginalBitmap();
        rimImage = fenrenor.copyResultBitmap();

        // Set the pointers back in Fenrenor Bitmap list
        fenrenor.addBitmap(carImage);
        fenrenor.addBitmap(rimImage);

        // Everything from here until runOnUiThread runs off the main thread: file writes, the
        // engine call and uploads. Exceptions in the second try end in its catch, which still goes
        // on to the navigation step.
        processingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Tracking rims usage. A name the database refuses as a path only skips the
                // count; the replacement below still runs.
                try {
                    DatabaseReference rimRef = FirebaseDatabase.getInstance().getReference("Clicks Counter/" + rimCompanyName + "/" + rimName);
                    // runTransaction returns at once and ClicksCounterHandler works when the
                    // database answers, so the replacement does not wait for the count.
                    rimRef.runTransaction(new ClicksCounterHandler());
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }


                try {
                    // Load watermark
                    Drawable _wm = ContextCompat.getDrawable(appContext, R.drawable.watermark);
                    if (_wm != null) {
                        // The cast expects the resource to be a BitmapDrawable. Any other drawable
                        // type throws, lands in the catch, and ends as "Failed". A copy is kept, since
                        // clearBitmaps recycles what addBitmap holds and the resource's own bitmap is shared.
                        Bitmap watermarkBitmap = ((BitmapDrawable) _wm).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                        fenrenor.addBitmap(watermarkBitmap);
                        // Saved with usePng true and isCustomRim false, so the watermark is PNG
                        // data in a .png file, and its path is rebuilt with getPngPath to match.
                        saveImageForEngine(watermarkBitmap, "watermarkToEngine", true, false);
                        String watermarkPath = getPngPath("watermarkToEngine");
                        watermarkFile = new File(watermarkPath);
                    }

                    // Decide where to save car image to engine
                    String carImagePath;  // The path depends on which engine invoker will run
                    // usesPngEngineInput picks both the file name written here and the invoker
                    // arguments below. With isCustomRim false, saveBitmap PNG-encodes the car in
                    // both branches; only the extension, .png or .jpg, differs.
                    if (fenrenor.usesPngEngineInput) {
                        saveImageForEngine(carImage, "carImageToEngine", true, false);
                        carImagePath = getPngPath("carImageToEngine");
                    } else {
                        saveImageForEngine(carImage, "carImageToEngine", false, false);
                        carImagePath = getJpgPath("carImageToEngine");
                    }


                    // Upload street wheel image
                    if (isStreetWheel) {

                        // Size of the street wheel image uploaded to Firebase
                        final int FIREBASE_WHEEL_IMAGE_SIZE = 1080;

                        // If the bitmap is larger than the size we need
                        if (rimImage.getWidth() > FIREBASE_WHEEL_IMAGE_SIZE) {
                            fenrenor.addBitmap(rimImage);
                            // Worked example: a 2160x1440 rim gives scaleWidth 0.5 and scaleHeight
                            // 0.75, so createBitmap returns 1080x1080 and the aspect ratio is not
                            // kept. Only the width is tested, so a 1000x3000 image is uploaded
                            // unscaled.
                            int width = rimImage.getWidth();
                            int height = rimImage.getHeight();
                            int newWidth = FIREBASE_WHEEL_IMAGE_SIZE;
                            int newHeight = FIREBASE_WHEEL_IMAGE_SIZE;   // Create a one-size image for Firebase

                            // calculate the scale
                            float scaleWidth = ((float) newWidth) / width;
                            float scaleHeight = ((float) newHeight) / height;

                            // Create a resized matrix
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);

                            Bitmap resizedBitmap = Bitmap.createBitmap(rimImage, 0, 0, width, height, matrix, false);
                            fenrenor.addBitmap(resizedBitmap);

                            // rimImage now points at the resized copy, so the rim file written for
                            // the engine below is also the 1080x1080 version.
                            rimImage = resizedBitmap;
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 75 for the upload only; the engine copy is written
                        // separately at quality 100 by saveBitmap.
                        rimImage.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                        byte[] data = baos.toByteArray();
                        uploadImage(data, "Android/addedWheels");
                    }

                    carImageFile = new File(carImagePath);
                    // For a street wheel isCustomRim is true and the rim is JPEG data in
                    // rimImageToEngine.jpg; for a catalog rim the same .jpg name holds PNG data.
                    saveImageForEngine(rimImage, "rimImageToEngine", false, isStreetWheel);
                    String rimImagePath = getJpgPath("rimImageToEngine");
                    rimImageFile = new File(rimImagePath);

                    // Get the engine invoker and run the engine
                    String imageDir = getImageDirectory().toString();    // acquire the image directory
                    CoreWrapper engineInvokerObj = new CoreWrapper();

                    // PNG mode passes the fixed label "default_car" and an empty wheel label
                    // instead of predictions, and keeps the returned result as is, even null or an
                    // error string.
                    if (fenrenor.usesPngEngineInput) {
                        // The string is something like "default_car"
                        if (isStreetWheel) {
                            engineResult = engineInvokerObj.invoker(imageDir, "default_car", "", "streetReplacement", wheelSize);
                        }
                        else {
                            engineResult = engineInvokerObj.invoker(imageDir, "default_car", "", "catalogReplacement", wheelSize);
                        }

                        // Accept the result of the engine, even if it is null. Display the result received to user.
                        if (carImageFile != null && carImageFile.exists()) {
                            // The result is decoded from the car image's own path, so whatever the
                            // engine leaves in that file is shown and set as the mask; if decoding
                            // yields null, nothing is registered.
                            String jpgFilePath = carImageFile.getAbsolutePath();
                            Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                            resultImage = bitmap;
                            if (fenrenor != null && resultImage != null) {
                                fenrenor.addBitmap(resultImage);
                                fenrenor.setMaskBitmap(resultImage);
                            }
                        }

                        // Delete temp files
                        deleteTempFiles();
                    } else {

                        // Both predictions come from the Fenrenor object; if either is null the
                        // engine is skipped and the else branch reports "Failed" with the original
                        // image as mask.
                        String carPrediction = fenrenor.carPrediction;
                        String wheelPrediction = fenrenor.wheelPrediction;

                        // Run engine only if we can 100% perform it
                        if (carPrediction != null && wheelPrediction != null) {
                            if (isStreetWheel) {
                                engineResult = engineInvokerObj.invoker(imageDir, carPrediction, wheelPrediction, "streetReplacement", wheelSize);
                            } else {
                                engineResult = engineInvokerObj.invoker(imageDir, carPrediction, wheelPrediction, "catalogReplacement", wheelSize);
                            }

                            // Accept the result of the engine, even if it is null. Display the result received to user.
                            if (carImageFile != null && carImageFile.exists()) {
                                String jpgFilePath = carImageFile.getAbsolutePath();
                                Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                                resultImage = bitmap;
                                if (fenrenor != null && resultImage != null) {
                                    fenrenor.addBitmap(resultImage);
                                    fenrenor.setMaskBitmap(resultImage);
                                }
                            }

                            // Delete temp files
                            deleteTempFiles();

                            // Any result other than exactly "Success" becomes "Failed" in the else
                            // branch, and the decoded image is uploaded under engineFailed instead
                            // of results.
                            if (engineResult.equals("Success")) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                resultImage.compress(Bitmap.CompressFormat.JPEG, 75, baos);

                                // Convert Bitmap to buffer and upload JPEG images to Firebase
                                byte[] data = baos.toByteArray();

                                    String upload;
                                    // Street wheel results upload every time; catalog results
                                    // upload only while allowResultUpload is true, and clearing it
                                    // first means only the first success after it is set gets
                                    // uploaded.
                                    if (isStreetWheel) {
                                        upload = "Android/addedWheelsResults";
                                        uploadImage(data, upload);
                                    } else {
                                    if (fenrenor.allowResultUpload) {
                                        // Now disallow more image uploads caused by clicks
                                        fenrenor.allowResultUpload = false;
                                        upload = "Android/results";
                                        uploadImage(data, upload);
                                    }
                                }

                            } else {
                                engineResult = "Failed";
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                resultImage.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                                byte[] data = baos.toByteArray();
                                        uploadImage(data, "Android/engineFailed");
                            }
                        } else {
                            engineResult = "Failed";

                            // The engine did not get into it. Display the result received to user.
                            if (carImageFile != null && carImageFile.exists()) {
                                String jpgFilePath = carImageFile.getAbsolutePath();
                                Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                                resultImage = bitmap;
                                if (fenrenor != null && resultImage != null) {
                                    fenrenor.addBitmap(resultImage);
                                    // The mask falls back to a fresh copyOriginalBitmap rather
                                    // than the decoded file, so the next screen works from the
                                    // original car image.
                                    fenrenor.setMaskBitmap(fenrenor.copyOriginalBitmap());
                                }
                            }

                            // Delete temp files
                            deleteTempFiles();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the watermark step through the uploads becomes "Failed",
                    // the mask is reset to the original image and temp files are removed before
                    // control goes on to the navigation below.
                    engineResult = "Failed";
                    if (fenrenor != null && fenrenor.copyOriginalBitmap() != null) {
                        fenrenor.setMaskBitmap(fenrenor.copyOriginalBitmap());
                    }

                    // Delete temp files
                    deleteTempFiles();
                }

                // Navigation runs on the main thread. The intent reports the outcome through
                // isSuccessfullyDetected and isError, which are set to opposite values in both
                // branches.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, StepThreeActivity.class);
                        intent.putExtra("isStreetWheel", isStreetWheel);
                        intent.putExtra("rimCompanyName", rimCompanyName);

                        Log.i("DEV", String.valueOf(engineResult));

                        // If engine ran successfully (a null result counts as a failure)
                        if ("Success".equals(engineResult)) {
                            intent.putExtra("isSuccessfullyDetected", true);
                            intent.putExtra("isError", false);
                        } else {
                            intent.putExtra("isSuccessfullyDetected", false);
                            intent.putExtra("isError", true);
                        }
                        // A null processingThread means onPause ran during processing; then this
                        // screen does not navigate, and the next onResume sends the user to
                        // StepTwoActivity instead.
                        if (processingThread != null)
                {
                    startActivity(intent);
                    finish();}
                    }
                });
            }
        });

        processingThread.start();
    }

    /**
     * Back does nothing, so leaving mid-run happens only through onPause, which cancels the final
     * navigation.
     */
    @Override
    public final void onBackPressed() {
        // Disable back press
    }

    public final void uploadImage(byte[] data, String uploadTo) {
        // FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags; masking it tells whether the build
        // is debuggable, and debuggable builds upload nothing.
        boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isDebuggable) {
            // Each upload is named by the current time in milliseconds, e.g.
            // Android/results/<millis>.jpeg; putBytes returns before the upload finishes and the
            // listeners receive the outcome.
            StorageReference ref = storageReference.child(uploadTo + "/" + System.currentTimeMillis() + ".jpeg");
            final UploadTask uploadTask = ref.putBytes(data);
            uploadTask.addOnFailureListener(new UploadFailureListener());
            uploadTask.addOnSuccessListener(new UploadSuccessListener());
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, when the thread is already set, so it only
        // redirects after a pause; it sets detectionDone and opens StepTwoActivity as if coming
        // back from step three.
        if (processingThread == null)
        {
            fenrenor.detectionDone = true;
            Intent intent = new Intent(appContext, StepTwoActivity.class);
            intent.putExtra("isBackFromGuide", false);
            intent.putExtra("isReachedFromStepOne", false);
            intent.putExtra("isSuccessfullyDetected", true);
            intent.putExtra("isReachedFromStepThree", true);
            intent.putExtra("isError", false);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Clearing the field does not stop the thread; the run continues and only its final
        // navigation is suppressed.
        processingThread = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public final File getImageDirectory() {
        File mediaStorageDir;
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, files go directly into the data directory, with no
        // Fenrenor subfolder. The result of mkdir is not checked.
        if (state.equals(Environment.MEDIA_MOUNTED)) {   // if card is installed (Mounted)

            // Every getJpgPath and getPngPath call passes through here; once the folder exists,
            // mkdir changes nothing.
            mediaStorageDir = new File(appContext.getExternalCacheDir().getAbsolutePath() + "/Fenrenor/");
            mediaStorageDir.mkdir();
        } else {
            mediaStorageDir = Environment.getDataDirectory();
        }

    return mediaStorageDir;
}

    public final String getJpgPath(String fileName) {
        // Example: getJpgPath("rimImageToEngine") gives <external
        // cache>/Fenrenor/rimImageToEngine.jpg when storage is mounted.
        return getImageDirectory().getAbsolutePath() + "/" + fileName + ".jpg";
    }

    public final String getPngPath(String fileName) {
        return getImageDirectory().getAbsolutePath() + "/" + fileName + ".png";
    }

    public final void saveBitmap(String fullPath, Bitmap originalBitmap, boolean useJpeg) {
        // Registers the bitmap with Fenrenor before writing; saveImageForEngine has already done
        // so, so on that path the same bitmap is passed to addBitmap twice.
        fenrenor.addBitmap(originalBitmap);
        Bitmap.CompressFormat format;
        if (useJpeg) {
            format = Bitmap.CompressFormat.JPEG;
        }
        else {
            format = Bitmap.CompressFormat.PNG;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullPath);
            // Quality 100 is used for both formats, and PNG ignores the value. A failure is
            // printed and swallowed, so callers go on with whatever file exists.
            originalBitmap.compress(format, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the extension from usePng and lets isCustomRim pick the encoding, so a caller must
     * rebuild the same path with getPngPath or getJpgPath to find the file.
     */
    public final void saveImageForEngine(Bitmap originalBitmap, String fileName, boolean usePng, boolean isCustomRim) {
        fenrenor.addBitmap(originalBitmap);
        String fullPath;
        if (usePng) {
            fullPath = getPngPath(fileName);
        }
        else {
            fullPath = getJpgPath(fileName);
        }
        // The file format follows isCustomRim, not the file extension
        saveBitmap(fullPath, originalBitmap, isCustomRim);
    }

    /**
     * Deletes each file, then tries its parent folder; File.delete removes only empty directories,
     * so the shared folder goes away only once nothing is left in it.
     */
    public final void deleteTempFiles() {
        if (carImageFile != null && carImageFile.exists()) {
            carImageFile.delete();
            File parent = carImageFile.getParentFile();
            if (parent != null) {
                parent.delete();
            }
        }

        if (rimImageFile != null && rimImageFile.exists()) {
            rimImageFile.delete();
            File parent = rimImageFile.getParentFile();
            if (parent != null) {
                parent.delete();
            }
        }

        if (watermarkFile != null && watermarkFile.exists()) {
            watermarkFile.delete();
            File parent = watermarkFile.getParentFile();
            if (parent != null) {
                parent.delete();
            }
        }
    }
}
