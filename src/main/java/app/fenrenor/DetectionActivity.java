/*
 * Runs wheel detection on a copy of the shared original photo, then moves to StepTwoActivity with
 * extras that describe the outcome. A background thread writes the photo to a cache file and
 * shrinks it to 300x300 if it is wider than that. It posts the image as base64 JPEG JSON to a
 * detection service, which replies with two labels and two scores. When both scores reach 0.5, the
 * thread calls the native invoker and stores car and wheel predictions on the Fenrenor
 * application. Weak or failed results upload the full photo to Firebase Storage. The
 * detectionThread field doubles as a "still on screen" flag: onPause nulls it, and both onResume
 * and the UI-thread step check it before navigating.
 */
package app.fenrenor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import org.json.JSONObject;

public class DetectionActivity extends AppCompatActivity {
    public static final int ZERO=0;
    /**
     * Engine input file written by the worker thread; the upload branches and the use of the
     * native result run only while it exists, and deleteTempFiles removes it.
     */
    public File tempImageFile;
    /**
     * Mutable copy of the shared original, or null when none is set or it was recycled; a null
     * makes the worker throw and take the failure path.
     */
    public Bitmap sourceBitmap;
    public Fenrenor fenrenor;
    // Firebase
    public StorageReference storageRef;

    public Context appContext;

    // State
    public Thread detectionThread;
    /**
     * Set on any exception in the worker; the UI step checks it first, so it overrides every other
     * outcome.
     */
    public boolean detectionFailed;
    /**
     * Scores are kept in fields so the UI step can classify the result again with the same 0.5
     * threshold once the worker is done.
     */
    public float firstWheelConfidence;
    public float secondWheelConfidence;
    /**
     * Native result; it stays null unless both scores reached 0.5 and the invoker ran.
     */
    public String detectionResult;

    /**
     * Uploads only when the app is not debuggable. The object name is the folder, then the current
     * time in milliseconds, then ".jpeg", for example "Android/oneWheelDetected/<millis>.jpeg".
     * The two listeners only log.
     */
    public final void uploadImage(byte[] imageData, String folderPath){
        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            UploadTask uploadTask = storageRef.child(folderPath + "/" + System.currentTimeMillis() + ".jpeg").putBytes(imageData);
            uploadTask.addOnFailureListener(new UploadFailureListener());
            uploadTask.addOnSuccessListener(new UploadSuccessListener());
        }
    }

    /**
     * The thread field is null only after onPause, so coming back to this screen after leaving it
     * drops detection, clears detectionDone and sends the user to StepOneActivity. On the first
     * resume after onCreate the field is already set, so nothing happens.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (detectionThread == null) {
            fenrenor.detectionDone = false;
            Intent intent = new Intent(appContext, StepOneActivity.class);
            intent.putExtra("isBackFromStep2", true);
            intent.putExtra("isFirstCreated", false);
            intent.putExtra("isReachedFromStepThree", false);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Disable back button during detection
    }

    /**
     * Uses a Fenrenor folder in the external cache when storage is mounted, otherwise the data
     * directory. mkdir's result is ignored, and it returns false when the folder already exists.
     */
    public final File getCacheDirectory(){
        File cacheDir;
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir =new File(appContext.getExternalCacheDir().getAbsolutePath()+"/Fenrenor/");
            cacheDir.mkdir();
        } else
            cacheDir = android.os.Environment.getDataDirectory();
        return cacheDir;
    }

    /**
     * Builds the fixed engine path inside getCacheDirectory, which re-creates the folder on each
     * call; the PNG variant below works the same way.
     */
    public final String getEngineJpgPath(String fileName){
        return getCacheDirectory().getAbsolutePath() + "/carImageToEngine.jpg";
    }

    public final String getEnginePngPath(String fileName){
        return getCacheDirectory().getAbsolutePath() + "/carImageToEngine.png";
    }

    /**
     * Registers the bitmap in the shared list before writing it as PNG. A write failure is only
     * logged, so the caller carries on and the file may be missing.
     */
    public final void saveBitmapToFile(String path, Bitmap bitmap) {
        fenrenor.addBitmap(bitmap);
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        }
        catch (Exception e) {
            Log.e("error","Exception: "+e.getMessage());
        }
    }

    /**
     * The order matters: the storage reference and the Fenrenor object must be set before the
     * worker starts, because the worker and uploadImage read them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);
        appContext = getApplicationContext();
        storageRef = FirebaseStorage.getInstance().getReference();
        fenrenor = (Fenrenor) getApplication();
        // A copy, so that work here never changes the shared original.
        sourceBitmap = fenrenor.copyOriginalBitmap();
        fenrenor.addBitmap(sourceBitmap);

        // All network and native work runs here, off the UI thread; navigation is posted back to
        // the UI thread at the end.
        detectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache folder path is handed to the native invoker as its working
                    // directory argument.
                    String cacheDir = DetectionActivity.this.getCacheDirectory().toString();
                    // The flag only chooses which of the two file names to write; both branches
                    // save the same bitmap.
                    if(fenrenor.usesPngEngineInput) {
                        fenrenor.addBitmap(sourceBitmap);
                        saveBitmapToFile(getEnginePngPath("carImageToEngine"), sourceBitmap);
                        tempImageFile = new File(getEnginePngPath("carImageToEngine"));
                    } else {
                        fenrenor.addBitmap(sourceBitmap);
                        saveBitmapToFile(getEngineJpgPath("carImageToEngine"), sourceBitmap);
                        tempImageFile = new File(getEngineJpgPath("carImageToEngine"));
                    }
                    CoreWrapper core = new CoreWrapper();

                    // If detectionDone is already true, the worker skips detection and only
                    // deletes files, and the UI step routes on the stored predictions.
                    if (!fenrenor.detectionDone) {
                        try {
                            // Starts as a full-size mutable copy and is replaced only in the
                            // downscale branch.
                            Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                            // Only the width is tested, and both sides are forced to 300, so the
                            // aspect ratio is lost. For example, 1200x900 gives scales 0.25 and
                            // 0.333 and comes out 300x300; a 250x2000 image is sent unscaled.
                            if (sourceBitmap.getWidth() > 300) {
                                Bitmap bt = sourceBitmap;
                                fenrenor.addBitmap(bt);
                                int width = bt.getWidth();
                                int height = bt.getHeight();
                                int newWidth = 300;
                                int newHeight = 300;
                                float scaleWidth = ((float) newWidth) / width;
                                float scaleHeight = ((float) newHeight) / height;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleWidth, scaleHeight);
                                // Filtering is off, so the scale uses nearest-neighbour sampling.
                                bitmap = Bitmap.createBitmap(bt, 0, 0, width, height, matrix, false);
                                fenrenor.addBitmap(bitmap);
                            }
                            fenrenor.addBitmap(bitmap);
                            Bitmap resized = bitmap;
                            fenrenor.addBitmap(resized);


                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            resized.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            // NO_WRAP keeps line breaks out of the base64 text, so it fits in one
                            // JSON string value.
                            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                            JSONObject payload = new JSONObject();
                            payload.put("b64", encoded);

                            // The endpoint comes from the fenrenor.detection.url system property,
                            // with a built-in default.
                            URL url = new URL(System.getProperty("fenrenor.detection.url", "https://wheel-detection.example/api"));
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                            conn.setRequestProperty("Accept", "application/json");
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                            // writeBytes keeps only the low byte of each char; the payload is
                            // ASCII because it holds a fixed key and base64 text.
                            wr.writeBytes(payload.toString());
                            wr.flush();
                            wr.close();

                            // HttpURLConnection throws here on an HTTP error status, which lands
                            // in the catch below and marks detection as failed.
                            InputStream in = new BufferedInputStream(conn.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            StringBuilder result = new StringBuilder();
                            // readLine drops line breaks, so a reply spread over several lines is
                            // joined into one string before parsing.
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            Log.d("test", "result from server: " + result.toString());

                            conn.disconnect();
                            // The reply must look like "label#label#score#score". Fewer than four
                            // parts, or a score that is not a number, throws and is treated as
                            // failure. For example, "A B#C#0.91#0.42" gives labels "AB" and "C"
                            // and the one-wheel branch.
                            String[] classes = result.toString().split("#");
                            String firstLabel = classes[0], secondLabel = classes[1], firstScore = classes[2], secondScore = classes[3];
                            firstLabel = firstLabel.replace(" ", "");
                            secondLabel = secondLabel.replace(" ", "");
                            DetectionActivity.this.firstWheelConfidence = Float.parseFloat(firstScore);
                            DetectionActivity.this.secondWheelConfidence = Float.parseFloat(secondScore);
                            // Three cases: both scores below 0.5, both at or above 0.5, or exactly
                            // one below. A NaN score compares false with 0.5, so it counts as
                            // high.
                            if (firstWheelConfidence < 0.5 && secondWheelConfidence < 0.5) {
                                if (tempImageFile != null && tempImageFile.exists()) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The upload uses the full-size source, not the downscaled
                                    // copy that was sent to the service.
                                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] data = baos.toByteArray();
                                    uploadImage(data, "Android/noWheelsDetected");
                                }
                            } else if (!(firstWheelConfidence < 0.5) && !(secondWheelConfidence < 0.5)) {
                                // The native call always runs in this branch; its result is
                                // applied below only if the engine file still exists.
                                detectionResult = core.invoker(cacheDir, firstLabel, secondLabel, "detection", "0");

                                if (tempImageFile != null && tempImageFile.exists()) {
                                    // Any result other than the two fixed failure strings must
                                    // have a second '#'-separated part. Otherwise the split throws
                                    // and the catch marks failure; a null result fails the same
                                    // way.
                                    if (!detectionResult.equals("Not_detected") && !detectionResult.equals("Failed")) {
                                        String[] parts = detectionResult.split("#");
                                        fenrenor.carPrediction = parts[0];
                                        fenrenor.wheelPrediction = parts[1];
                                        // Only this line sets detectionDone to true, which is how
                                        // the UI step tells success apart.
                                        fenrenor.detectionDone = true;
                                    } else {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        byte[] data = baos.toByteArray();
                                        uploadImage(data, "Android/openCvFailed");
                                    }
                                }
                            } else {
                                if (tempImageFile != null && tempImageFile.exists()) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] data = baos.toByteArray();
                                    uploadImage(data, "Android/oneWheelDetected");
                                }
                            }
                            // Runs after every branch, so the UI step never sees the engine file.
                            deleteTempFiles();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Clears any success already stored earlier in the same run, so
                            // detectionFailed and detectionDone are never both true.
                            fenrenor.detectionDone = false;
                            detectionFailed = true;
                            deleteTempFiles();
                        }
                    } else {
                        deleteTempFiles();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    detectionFailed = true;
                    deleteTempFiles();
                }

                // Branch order: failure first, then done, then a new classification from the
                // scores and the native result.
                DetectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        if (detectionFailed) {
                            intent = new Intent(appContext, StepTwoActivity.class);
                            intent.putExtra("isBackFromGuide", false);
                            intent.putExtra("isSuccessfullyDetected", false);
                            intent.putExtra("isOneWheelDetected", false);
                            intent.putExtra("isError", true);
                            intent.putExtra("isReachedFromStepOne", true);
                            intent.putExtra("isReachedFromStepThree", false);
                            // A null thread field means the screen was paused, so this step
                            // returns without navigating and onResume later sends the user to
                            // StepOneActivity.
                            if (detectionThread == null) return;
                        } else if (fenrenor.detectionDone) {
                            intent = new Intent(appContext, StepTwoActivity.class);
                            // With PNG input, success extras are set without checking the
                            // predictions.
                            if(fenrenor.usesPngEngineInput) {
                                intent.putExtra("isBackFromGuide", false);
                                intent.putExtra("isSuccessfullyDetected", true);
                                intent.putExtra("isOneWheelDetected", false);
                                intent.putExtra("isError", false);
                                intent.putExtra("isReachedFromStepOne", true);
                                intent.putExtra("isReachedFromStepThree", false);
                            } else {
                                String carPrediction = fenrenor.carPrediction;
                                String wheelPrediction = fenrenor.wheelPrediction;
                                // If either prediction is null, no extras are put, and
                                // StepTwoActivity starts with none set.
                                if (carPrediction != null && wheelPrediction != null) {
                                    intent.putExtra("isSuccessfullyDetected", true);
                                    intent.putExtra("isOneWheelDetected", false);
                                    intent.putExtra("isBackFromGuide", false);
                                    intent.putExtra("isError", false);
                                    intent.putExtra("isReachedFromStepOne", true);
                                    intent.putExtra("isReachedFromStepThree", false);
                                }
                            }
                            if (detectionThread == null) return;
                        } else {
                            // The outcome is neither done nor failed, so the extras come from the
                            // saved confidences and the native result (the engine input file is
                            // already deleted here). Any exception here falls to the error intent below.
                            try {
                                intent = new Intent(appContext, StepTwoActivity.class);
                                if (firstWheelConfidence < 0.5 && secondWheelConfidence < 0.5) {
                                    intent.putExtra("isBackFromGuide", false);
                                    intent.putExtra("isSuccessfullyDetected", false);
                                    intent.putExtra("isOneWheelDetected", false);
                                    intent.putExtra("isError", false);
                                    intent.putExtra("isReachedFromStepOne", true);
                                    intent.putExtra("isReachedFromStepThree", false);
                                } else if (firstWheelConfidence < 0.5 || secondWheelConfidence < 0.5) {
                                    intent.putExtra("isBackFromGuide", false);
                                    intent.putExtra("isSuccessfullyDetected", false);
                                    intent.putExtra("isOneWheelDetected", true);
                                    intent.putExtra("isError", false);
                                    intent.putExtra("isReachedFromStepOne", true);
                                    intent.putExtra("isReachedFromStepThree", false);
                                } else if (detectionResult != null) {
                                    if (detectionResult.equals("Not_detected")) {
                                        intent.putExtra("isBackFromGuide", false);
                                        intent.putExtra("isSuccessfullyDetected", false);
                                        intent.putExtra("isOneWheelDetected", false);
                                        intent.putExtra("isError", false);
                                        intent.putExtra("isReachedFromStepOne", true);
                                    } else if (detectionResult.equals("Failed")) {
                                        intent.putExtra("isBackFromGuide", false);
                                        intent.putExtra("isSuccessfullyDetected", false);
                                        intent.putExtra("isOneWheelDetected", false);
                                        intent.putExtra("isError", true);
                                        intent.putExtra("isReachedFromStepOne", true);
                                    } else {
                                        intent.putExtra("isBackFromGuide", false);
                                        intent.putExtra("isSuccessfullyDetected", true);
                                        intent.putExtra("isOneWheelDetected", false);
                                        intent.putExtra("isError", false);
                                        intent.putExtra("isReachedFromStepOne", true);
                                    }
                                    intent.putExtra("isReachedFromStepThree", false);
                                }
                                // Starts and returns here, so the shared startActivity below runs
                                // only for the earlier branches and for the catch.
                                if (detectionThread != null) {
                                    startActivity(intent);
                                    finish();
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                intent = new Intent(appContext, StepTwoActivity.class);
                                intent.putExtra("isBackFromGuide", false);
                                intent.putExtra("isSuccessfullyDetected", false);
                                intent.putExtra("isOneWheelDetected", false);
                                intent.putExtra("isError", true);
                                intent.putExtra("isReachedFromStepOne", true);
                                intent.putExtra("isReachedFromStepThree", false);
                                if (detectionThread == null) return;
                            }
                        }

                        // Shared exit for the failure branch, the done branch and the catch; each
                        // has already checked the thread field.
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        detectionThread.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Nulling the field marks the screen as left. The worker is not stopped; it runs to the
        // end, but its UI step will not navigate.
        detectionThread = null;
    }

    /**
     * Called from the worker thread. File.delete on a folder succeeds only when the folder is
     * empty, so the parent goes away only if nothing else is left in it.
     */
    public final void deleteTempFiles(){
        if(tempImageFile != null && tempImageFile.exists() ){
            tempImageFile.delete();
            File parent = tempImageFile.getParentFile();
            if(parent != null) {
                parent.delete();
            }
        }
    }
}
