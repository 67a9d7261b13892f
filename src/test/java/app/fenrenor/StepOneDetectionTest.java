package app.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingService;

import detectionserver.DetectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Jobs 2 and 3: a user's car photo through privacy, permissions, camera or gallery, crop, upload, version check and detection. */
@RunWith(RobolectricTestRunner.class)
public class StepOneDetectionTest {
    private ServerSocket online;
    private DetectionServer server;

    @Before
    public void setUp() throws Exception {
        BillingService.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isFirstTime", false).commit();
        online = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("fenrenor.network.port", String.valueOf(online.getLocalPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("fenrenor.network.port", "9");
        online.close();
        System.clearProperty("fenrenor.detection.url");
        if (server != null) server.stop();
    }

    @Test
    public void takenPhotoWithPrivacyAgreedAndPermissionsGrantedIsCroppedShownAndUploaded() throws Exception {
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, car(1200, 800, 2), true);

        Bitmap shown = ((BitmapDrawable) ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable()).getBitmap();
        assertEquals(800, shown.getHeight());
        assertEquals((double) one.aspectX / one.aspectY, (double) shown.getWidth() / shown.getHeight(), 0.01);
        assertEquals(1, stored("rawCars"));
        AppFlow.screenshot(one, "step-one-own-photo");
    }

    @Test
    public void galleryPictureUnder300PxHighShowsLowQualityAndKeepsTheOldPicture() throws Exception {
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        Drawable before = ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable();
        photo(one, car(400, 200, 2), false);

        assertEquals(one.getString(R.string.low_quality), message(one.dialog));
        assertSame(before, ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable());
        assertEquals(0, stored("rawCars"));
    }

    @Test
    public void nextOnTwoWheelPhotoRunsDetectionAndOpensStepTwoDetected() throws Exception {
        StepTwoActivity two = photoThenNext(2);
        assertTrue(two.isSuccessfullyDetected);
        assertFalse(two.isOneWheelDetected || two.isError);
        assertTrue(two.dialog == null || !two.dialog.isShowing());
        assertNotNull(two.fenrenor.wheelPrediction);
    }

    @Test
    public void oneWheelAndNoWheelPhotosGiveTheirDialogsOnStepTwo() throws Exception {
        Object[][] cases = {{1, R.string.only_one_wheel_detected, "oneWheelDetected"},
                {0, R.string.no_wheels_detected, "noWheelsDetected"}};
        for (Object[] c : cases) {
            StepTwoActivity two = photoThenNext((Integer) c[0]);
            assertFalse(two.isSuccessfullyDetected || two.isError);
            assertEquals((Integer) c[0] == 1, two.isOneWheelDetected);
            assertEquals(two.getString((Integer) c[1]), message(two.dialog));
            assertEquals(1, stored((String) c[2]));
        }
    }

    @Test
    public void remoteVersionOtherThan2_0ShowsTheUpdateDialogInsteadOfDetection() throws Exception {
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/database.json");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "{\"Version\": \"1_9\"}".getBytes(StandardCharsets.UTF_8));
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, car(1200, 800, 2), true);

        one.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(one.dialog.isShowing());
        assertNotNull(one.dialog.findViewById(R.id.buttonUpdate));
        assertFalse(one.isFinishing());
    }

    @Test
    public void offlineTakeAndUploadPhotoShowTheNoInternetDialog() throws Exception {
        System.setProperty("fenrenor.network.port", "9");
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        for (int button : new int[]{R.id.take_pic_btn, R.id.upload_pic_btn}) {
            one.findViewById(button).performClick();
            waitFor(() -> one.dialog != null && one.dialog.isShowing());
            assertEquals(one.getString(R.string.internet_is_not_available_msg), message(one.dialog));
            one.dialog.findViewById(R.id.buttonOk).performClick();
            assertFalse(one.dialog.isShowing());
        }
        assertFalse(one.privacyShown);
        assertEquals(null, shadowOf(one).getLastRequestedPermission());
    }

    /** Launcher -> step one -> camera photo with the given number of wheels -> Next -> detection -> step two. */
    private StepTwoActivity photoThenNext(int wheels) throws Exception {
        if (server == null) {
            server = DetectionServer.start(0);
            System.setProperty("fenrenor.detection.url", server.url());
        }
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, car(1200, 800, wheels), true);
        one.findViewById(R.id.next_btn).performClick();
        DetectionActivity detection = (DetectionActivity) AppFlow.open(started(one, DetectionActivity.class));
        assertTrue(one.isFinishing());
        Intent toStepTwo = started(detection, StepTwoActivity.class);
        assertTrue(toStepTwo.getBooleanExtra("isReachedFromStepOne", false));
        return (StepTwoActivity) AppFlow.open(toStepTwo);
    }

    /** Taps take/upload photo, agrees to privacy and grants permissions if asked, answers as the camera or gallery, then crops. */
    private static void photo(StepOneActivity one, Bitmap picture, boolean camera) throws Exception {
        while (shadowOf(one).getNextStartedActivityForResult() != null) ; // earlier screens' starts
        one.findViewById(camera ? R.id.take_pic_btn : R.id.upload_pic_btn).performClick();
        waitFor(() -> (one.dialog != null && one.dialog.isShowing()) || shadowOf(one).peekNextStartedActivityForResult() != null);
        if (one.dialog != null && one.dialog.isShowing()) {
            one.dialog.findViewById(R.id.agree_tv).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(one).getLastRequestedPermission();
            assertEquals(camera ? 2 : 1, request.requestedPermissions.length);
            shadowOf(one.getApplication()).grantPermissions(request.requestedPermissions);
            one.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        ShadowActivity.IntentForResult asked = shadowOf(one).getNextStartedActivityForResult();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = one.getContentResolver().openOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } else {
            assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
            File picked = new File(one.getCacheDir(), "picked.jpg");
            try (OutputStream stream = new FileOutputStream(picked)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            answer = new Intent().setData(Uri.fromFile(picked));
        }
        shadowOf(one).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
        Activity ucrop = AppFlow.open(crop.intent);
        shadowOf(one).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A light picture with 0, 1 (left) or 2 black wheels. */
    private static Bitmap car(int width, int height, int wheels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE8E8E8);
        Paint black = new Paint();
        black.setColor(0xFF000000);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < wheels; i++) {
            canvas.drawCircle(width * (i == 0 ? 0.25f : 0.75f), height / 2f, height / 5f, black);
        }
        return bitmap;
    }

    private static int stored(String folder) {
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase/storage/Android/" + folder).listFiles((dir, name) -> name.endsWith(".jpeg"));
        return files == null ? 0 : files.length;
    }

    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString();
    }

    /** The intent the activity started for the given screen, waiting for its worker thread. */
    private static Intent started(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        waitFor(() -> {
            for (Intent next; (next = shadowOf(from).peekNextStartedActivity()) != null; shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return true;
            }
            return false;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
