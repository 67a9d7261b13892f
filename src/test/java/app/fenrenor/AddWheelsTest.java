package app.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.ProxyBillingActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Job 4's "add wheels": billing, warning dialog or guide, a street-wheel photo fitted; the purchase screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWheelsTest {
    private ServerSocket online;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        BillingService.reset();
        online = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        System.setProperty("fenrenor.network.port", String.valueOf(online.getLocalPort()));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("isFirstTime", false).apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("fenrenor.network.port", "9");
        online.close();
    }

    @Test
    public void boughtWheelLeadsThroughGuideAndStreetWheelPhotoEndsOnStepThreeSpendingIt() throws Exception {
        BillingService.queuePurchase(BillingService.WHEEL_SKU);
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        AppFlow.open(awaitStart(stepTwo, ProxyBillingActivity.class));
        waitFor("warning dialog", () -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        assertFalse(prefs.getBoolean("isUserNeedToPay", true));
        assertEquals(1, prefs.getInt("purchasedWheelsCounter", 0));

        StepTwoActivity sheet = noThanksThenGuide(stepTwo);
        sheet.bottomSheetDialog.findViewById(R.id.upload_pic_btn).performClick();
        sheet.dialog.findViewById(R.id.agree_tv).performClick();
        grantLastRequest(sheet);
        ShadowActivity.IntentForResult gallery = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = File.createTempFile("gallery", ".jpg", sheet.getCacheDir());
        writeJpeg(Uri.fromFile(picked), 600, 400);
        shadowOf(sheet).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(sheet, "app.fenrenor.provider", picked)));
        cropAndDeliver(sheet);

        ReplacementActivity replacement = (ReplacementActivity) AppFlow.open(awaitStart(sheet, ReplacementActivity.class));
        assertTrue(replacement.isStreetWheel);
        assertEquals("Street Wheels", replacement.rimCompanyName);
        StepThreeActivity stepThree = (StepThreeActivity) AppFlow.open(awaitStart(replacement, StepThreeActivity.class));
        assertTrue(stepThree.streetWheel && stepThree.successfullyDetected);
        assertEquals(0, prefs.getInt("purchasedWheelsCounter", -1));
        assertTrue(prefs.getBoolean("isUserNeedToPay", false));
        assertTrue(shadowOf(stepThree.getContentResolver()).getInsertStatements().stream().anyMatch(s ->
                s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Fenrenor")));
    }

    @Test
    public void storeWithoutSaleLeavesUserUnpaidAndShowsNoGuide() throws Exception {
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        Activity store = AppFlow.open(awaitStart(stepTwo, ProxyBillingActivity.class));
        assertTrue(store.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("isUserNeedToPay", true));
        assertEquals(0, prefs.getInt("purchasedWheelsCounter", 0));
        assertFalse(stepTwo.isFinishing());
        assertTrue(stepTwo.dialog == null || !stepTwo.dialog.isShowing());
        assertFalse(stepTwo.fenrenor.guideShown);
    }

    @Test
    public void paidUserWarningShowMeRunsFirstBbsRimWithoutSpendingTheWheel() throws Exception {
        prefs.edit().putBoolean("isUserNeedToPay", false).putInt("purchasedWheelsCounter", 1).apply();
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        waitFor("warning dialog", () -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        stepTwo.dialog.findViewById(R.id.show_me_btn).performClick();

        ReplacementActivity replacement = (ReplacementActivity) AppFlow.open(awaitStart(stepTwo, ReplacementActivity.class));
        assertFalse(replacement.isStreetWheel);
        assertEquals("FirstBBSWheel", replacement.rimName);
        assertEquals(stepTwo.rims.get(0).name, stepTwo.fenrenor.wheelData);
        StepThreeActivity stepThree = (StepThreeActivity) AppFlow.open(awaitStart(replacement, StepThreeActivity.class));
        assertTrue(!stepThree.streetWheel && stepThree.successfullyDetected);
        assertEquals(1, prefs.getInt("purchasedWheelsCounter", 0));
        assertFalse(prefs.getBoolean("isUserNeedToPay", true));
    }

    @Test
    public void cameraWheelPhotoUnder300PxHighIsRejected() throws Exception {
        prefs.edit().putBoolean("isUserNeedToPay", false).putInt("purchasedWheelsCounter", 1).apply();
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        waitFor("warning dialog", () -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        StepTwoActivity sheet = noThanksThenGuide(stepTwo);
        sheet.bottomSheetDialog.findViewById(R.id.take_pic_btn).performClick();
        sheet.dialog.findViewById(R.id.agree_tv).performClick();
        grantLastRequest(sheet);
        ShadowActivity.IntentForResult camera = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeJpeg(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 200);
        shadowOf(sheet).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndDeliver(sheet);

        assertTrue(sheet.dialog.isShowing());
        assertEquals(sheet.getString(R.string.low_quality),
                ((TextView) sheet.dialog.findViewById(R.id.msg_tv)).getText().toString());
        assertFalse(sheet.isFinishing());
        assertEquals(1, prefs.getInt("purchasedWheelsCounter", 0));
    }

    @Test
    public void purchaseScreenButtonsAndBackCloseWithTheirCodes() {
        int[][] cases = {{R.id.subscribe_btn, 102}, {R.id.one_wheel_btn, 103},
                {R.id.tapToRestoreTextView, 104}, {R.id.go_back_btn, 105}, {0, 105}};
        for (int[] c : cases) {
            PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
            if (c[0] == 0) screen.onBackPressed();
            else screen.findViewById(c[0]).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(c[1], shadowOf(screen).getResultCode());
        }
    }

    /** Launcher -> step one (default car) -> Next with the media permission granted -> step two -> add wheels. */
    private StepTwoActivity toStepTwoAndAddWheels() throws Exception {
        StepOneActivity stepOne = (StepOneActivity) AppFlow.launch();
        stepOne.findViewById(R.id.next_btn).performClick();
        grantLastRequest(stepOne);
        StepTwoActivity stepTwo = AppFlow.follow(stepOne);
        stepTwo.findViewById(R.id.upload_wheel_btn).performClick();
        return stepTwo;
    }

    /** Warning dialog's "no thanks" -> guide -> OK -> step two with the bottom sheet up. */
    private static StepTwoActivity noThanksThenGuide(StepTwoActivity stepTwo) {
        stepTwo.dialog.findViewById(R.id.no_thanks_btn).performClick();
        GuideActivity guide = AppFlow.follow(stepTwo);
        guide.findViewById(R.id.ok_btn).performClick();
        StepTwoActivity sheet = AppFlow.follow(guide);
        assertTrue(sheet.isBackFromGuide);
        assertTrue(sheet.bottomSheetDialog.isShowing());
        return sheet;
    }

    /** Runs the crop screen on the intent step two launched and hands its result back. */
    private static void cropAndDeliver(StepTwoActivity stepTwo) {
        ShadowActivity.IntentForResult crop = shadowOf(stepTwo).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity ucrop = AppFlow.open(crop.intent);
        shadowOf(stepTwo).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void grantLastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** The photo a camera or gallery app would leave at the uri. */
    private static void writeJpeg(Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Intent awaitStart(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        waitFor(cls.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
