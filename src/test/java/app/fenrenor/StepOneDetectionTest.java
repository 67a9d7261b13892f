/*
 * Walks a user's photo through step one with the network on, which is set up before every test.
 * The photo comes from camera or gallery through AppFlow.photo. The crop shows in car_img_view,
 * and AppFlow.stored counts the uploads. Next then goes through DetectionActivity to step two,
 * whose flags and dialog report how many wheels were found. Other tests reach the remaining
 * branches: a local HTTP server as the detection endpoint for not detected, a Version seeded in
 * the database file for update, and the fenrenor.network.port property for offline.
 */
package app.fenrenor;

import static app.fenrenor.AppFlow.car;
import static app.fenrenor.AppFlow.message;
import static app.fenrenor.AppFlow.photo;
import static app.fenrenor.AppFlow.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A user's car photo through privacy, permissions, camera or gallery, crop, upload, version check and detection. */
@RunWith(RobolectricTestRunner.class)
public class StepOneDetectionTest {

    /**
     * goOnline runs for every test here. The offline test then changes the port property itself.
     */
    @Before
    public void setUp() throws Exception {
        AppFlow.setUp();
        AppFlow.goOnline();
    }

    @After
    public void tearDown() throws Exception {
        AppFlow.tearDown();
    }

    /**
     * A 1200 by 800 camera photo with two wheels is cropped, shown and stored once under rawCars.
     */
    @Test
    public void takenPhotoWithPrivacyAgreedAndPermissionsGrantedIsCroppedShownAndUploaded() throws Exception {
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, one.findViewById(R.id.take_pic_btn), car(1200, 800, 2));

        Bitmap shown = ((BitmapDrawable) ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable()).getBitmap();
        // The full 800 px height is kept, and the width is cut so that width over height matches
        // aspectX over aspectY within 0.01.
        assertEquals(800, shown.getHeight());
        assertEquals((double) one.aspectX / one.aspectY, (double) shown.getWidth() / shown.getHeight(), 0.01);
        assertEquals(1, stored("rawCars"));
        AppFlow.screenshot(one, "step-one-own-photo");
    }

    /**
     * A 400 by 200 picture is 200 px high, under 300. It is refused with the low quality message
     * and nothing is uploaded.
     */
    @Test
    public void galleryPictureUnder300PxHighShowsLowQualityAndKeepsTheOldPicture() throws Exception {
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        Drawable before = ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable();
        photo(one, one.findViewById(R.id.upload_pic_btn), car(400, 200, 2));

        assertEquals(one.getString(R.string.low_quality), message(one.dialog));
        // assertSame checks that the very same drawable object is still set, so the view's image
        // was not replaced.
        assertSame(before, ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable());
        assertEquals(0, stored("rawCars"));
    }

    @Test
    public void nextOnTwoWheelPhotoRunsDetectionAndOpensStepTwoDetected() throws Exception {
        // Two wheels in the photo give a detected step two with no open dialog and a
        // wheelPrediction set.
        StepTwoActivity two = photoThenNext(2);
        assertTrue(two.isSuccessfullyDetected);
        assertFalse(two.isOneWheelDetected || two.isError);
        assertTrue(two.dialog == null || !two.dialog.isShowing());
        assertNotNull(two.fenrenor.wheelPrediction);
    }

    @Test
    public void oneWheelAndNoWheelPhotosGiveTheirDialogsOnStepTwo() throws Exception {
        // Each case is the number of wheels in the photo, the dialog message expected on step two,
        // and the stored collection expected to hold one entry.
        Object[][] cases = {{1, R.string.only_one_wheel_detected, "oneWheelDetected"},
                {0, R.string.no_wheels_detected, "noWheelsDetected"}};
        for (Object[] c : cases) {
            StepTwoActivity two = photoThenNext((Integer) c[0]);
            assertFalse(two.isSuccessfullyDetected || two.isError);
            // isOneWheelDetected is true only for the one-wheel case. The no-wheel case shares the
            // other flags but has it false.
            assertEquals((Integer) c[0] == 1, two.isOneWheelDetected);
            assertEquals(two.getString((Integer) c[1]), message(two.dialog));
            assertEquals(1, stored((String) c[2]));
        }
    }

    @Test
    public void bothWheelsScoredButNoneFoundByTheEngineOpensStepTwoNotDetected() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // high scores, but labels that are no boxes
            byte[] reply = "none#none#0.9#0.9".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // The property points detection at the local server. It is set before launch, so step
            // one uses it.
            System.setProperty("fenrenor.detection.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
            StepOneActivity one = (StepOneActivity) AppFlow.launch();
            photo(one, one.findViewById(R.id.take_pic_btn), car(1200, 800, 2));
            one.findViewById(R.id.next_btn).performClick();
            // Next opens DetectionActivity, which then opens step two. Each follow returns the
            // activity that its argument started.
            StepTwoActivity two = AppFlow.follow(AppFlow.follow(one, DetectionActivity.class), StepTwoActivity.class);
            assertTrue(two.isReachedFromStepOne);
            assertFalse(two.isSuccessfullyDetected || two.isOneWheelDetected || two.isError);
            assertEquals(two.getString(R.string.no_wheels_detected), message(two.dialog));
            assertEquals(1, stored("openCvFailed"));
        } finally {
            // Stopped in finally, so the server and its port are released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void remoteVersionOtherThan2_0ShowsTheUpdateDialogInsteadOfDetection() throws Exception {
        // The database file is written before launch, so the version check reads 1_9 rather than
        // anything fetched.
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/database.json");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "{\"Version\": \"1_9\"}".getBytes(StandardCharsets.UTF_8));
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, one.findViewById(R.id.take_pic_btn), car(1200, 800, 2));

        one.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With an older version, Next shows the update dialog and step one stays open, without
        // starting detection.
        assertTrue(one.dialog.isShowing());
        assertNotNull(one.dialog.findViewById(R.id.buttonUpdate));
        assertFalse(one.isFinishing());
    }

    @Test
    public void offlineTakeAndUploadPhotoShowTheNoInternetDialog() throws Exception {
        // With this port the app's connectivity check fails, so both photo buttons stop at the no
        // internet dialog.
        System.setProperty("fenrenor.network.port", "9");
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        for (int button : new int[]{R.id.take_pic_btn, R.id.upload_pic_btn}) {
            one.findViewById(button).performClick();
            AppFlow.waitFor(() -> one.dialog != null && one.dialog.isShowing());
            assertEquals(one.getString(R.string.internet_is_not_available_msg), message(one.dialog));
            one.dialog.findViewById(R.id.buttonOk).performClick();
            assertFalse(one.dialog.isShowing());
        }
        // Neither the privacy dialog nor any permission request was reached, because the offline
        // check comes first.
        assertFalse(one.privacyShown);
        assertEquals(null, shadowOf(one).getLastRequestedPermission());
    }

    /** Launcher -> step one -> camera photo with the given number of wheels -> Next -> detection -> step two. */
    private static StepTwoActivity photoThenNext(int wheels) throws Exception {
        // The photo is 1200 by 800 with the given number of wheels. AppFlow.detect carries it from
        // Next to the step two it opens.
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, one.findViewById(R.id.take_pic_btn), car(1200, 800, wheels));
        return AppFlow.detect(one);
    }
}
