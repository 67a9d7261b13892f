/*
 * Robolectric tests of step two's add-wheels path. Each test starts online with billing reset,
 * seeds preferences or queues a purchase, and follows the intents each screen starts through
 * AppFlow. It then checks the screens' fields, the purchase counters and the saved picture.
 * Default values in the preference reads are chosen so that a key that was never written fails the
 * check, except where noted.
 */
package app.fenrenor;

import static app.fenrenor.AppFlow.car;
import static app.fenrenor.AppFlow.follow;
import static app.fenrenor.AppFlow.photo;
import static app.fenrenor.AppFlow.prefs;
import static app.fenrenor.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Step two's "add wheels": billing, warning dialog or guide, a street-wheel photo fitted; the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class AddWheelsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.setUp();
        AppFlow.goOnline();
    }

    @After
    public void tearDown() throws Exception {
        AppFlow.tearDown();
    }

    @Test
    public void boughtWheelLeadsThroughGuideAndStreetWheelPhotoEndsOnStepThreeSpendingIt() throws Exception {
        // The purchase is queued before the tap, so the billing screen that add wheels opens has a
        // sale to complete.
        BillingService.queuePurchase(BillingService.WHEEL_SKU);
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        // Following the billing screen runs it to completion. The test never touches its UI.
        follow(stepTwo, ProxyBillingActivity.class);
        // The test polls rather than idling once, because the warning dialog appears only after
        // the purchase flow has finished.
        waitFor(() -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        // A sale sets isUserNeedToPay to false and raises purchasedWheelsCounter from 0 to 1.
        assertFalse(prefs().getBoolean("isUserNeedToPay", true));
        assertEquals(1, prefs().getInt("purchasedWheelsCounter", 0));

        StepTwoActivity sheet = noThanksThenGuide(stepTwo);
        // A 600x400 gallery picture with no wheels drawn on it sends the flow down the
        // street-wheel path.
        photo(sheet, sheet.bottomSheetDialog.findViewById(R.id.upload_pic_btn), car(600, 400, 0));

        ReplacementActivity replacement = follow(sheet, ReplacementActivity.class);
        assertTrue(replacement.isStreetWheel);
        assertEquals("Street Wheels", replacement.rimCompanyName);
        StepThreeActivity stepThree = follow(replacement, StepThreeActivity.class);
        assertTrue(stepThree.streetWheel && stepThree.successfullyDetected);
        // Reaching step three spends the bought wheel: the counter drops from 1 to 0 and the user
        // must pay again.
        assertEquals(0, prefs().getInt("purchasedWheelsCounter", -1));
        assertTrue(prefs().getBoolean("isUserNeedToPay", false));
        // The result must have been inserted into shared image storage under a display name
        // starting with "Fenrenor". Robolectric's recorded inserts are scanned instead of reading
        // any files.
        assertTrue(shadowOf(stepThree.getContentResolver()).getInsertStatements().stream().anyMatch(s ->
                s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Fenrenor")));
    }

    @Test
    public void storeWithoutSaleLeavesUserUnpaidAndShowsNoGuide() throws Exception {
        // No purchase is queued, so the billing screen closes without a sale.
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        Activity store = follow(stepTwo, ProxyBillingActivity.class);
        assertTrue(store.isFinishing());
        // One more looper pass lets step two handle the billing screen closing before the
        // preferences are read.
        ShadowLooper.idleMainLooper();
        // Here the defaults equal the expected values, so these two checks also pass if the keys
        // were never written.
        assertTrue(prefs().getBoolean("isUserNeedToPay", true));
        assertEquals(0, prefs().getInt("purchasedWheelsCounter", 0));
        assertFalse(stepTwo.isFinishing());
        assertTrue(stepTwo.dialog == null || !stepTwo.dialog.isShowing());
        assertFalse(stepTwo.fenrenor.guideShown);
    }

    @Test
    public void paidUserWarningShowMeRunsFirstBbsRimWithoutSpendingTheWheel() throws Exception {
        // apply updates the in-memory preferences at once, so the flow already sees a paid user
        // holding one wheel.
        prefs().edit().putBoolean("isUserNeedToPay", false).putInt("purchasedWheelsCounter", 1).apply();
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        waitFor(() -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        // Show me skips the guide and the photo and goes straight to a catalogue rim.
        stepTwo.dialog.findViewById(R.id.show_me_btn).performClick();

        ReplacementActivity replacement = follow(stepTwo, ReplacementActivity.class);
        assertFalse(replacement.isStreetWheel);
        assertEquals("FirstBBSWheel", replacement.rimName);
        // The selected name must equal rims.get(0).name, which ties show me to the grid's first
        // entry.
        assertEquals(stepTwo.rims.get(0).name, stepTwo.fenrenor.selectedRimName);
        StepThreeActivity stepThree = follow(replacement, StepThreeActivity.class);
        assertTrue(!stepThree.streetWheel && stepThree.successfullyDetected);
        // Unlike the street-wheel path, a catalogue rim leaves the counter at 1 and the user still
        // paid.
        assertEquals(1, prefs().getInt("purchasedWheelsCounter", 0));
        assertFalse(prefs().getBoolean("isUserNeedToPay", true));
    }

    @Test
    public void cameraWheelPhotoUnder300PxHighIsRejected() throws Exception {
        prefs().edit().putBoolean("isUserNeedToPay", false).putInt("purchasedWheelsCounter", 1).apply();
        StepTwoActivity stepTwo = toStepTwoAndAddWheels();
        waitFor(() -> stepTwo.dialog != null && stepTwo.dialog.isShowing());
        StepTwoActivity sheet = noThanksThenGuide(stepTwo);
        // Camera path with a 400x200 picture, which is below the 300-pixel height in the test's
        // name, so the low-quality message shows and no screen follows.
        photo(sheet, sheet.bottomSheetDialog.findViewById(R.id.take_pic_btn), car(400, 200, 0));

        assertEquals(sheet.getString(R.string.low_quality), AppFlow.message(sheet.dialog));
        assertFalse(sheet.isFinishing());
        // A rejected photo does not spend the wheel.
        assertEquals(1, prefs().getInt("purchasedWheelsCounter", 0));
    }

    @Test
    public void purchaseScreenButtonsAndBackCloseWithTheirCodes() {
        // Each pair is a view id and the result code the screen must finish with. A zero id makes
        // the loop press back instead of clicking.
        int[][] cases = {{R.id.subscribe_btn, 102}, {R.id.one_wheel_btn, 103},
                {R.id.tapToRestoreTextView, 104}, {R.id.go_back_btn, 105}, {0, 105}};
        for (int[] c : cases) {
            // A fresh screen is built for each case, since each one finishes after its first
            // action.
            PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
            if (c[0] == 0) screen.onBackPressed();
            else screen.findViewById(c[0]).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(c[1], shadowOf(screen).getResultCode());
        }
    }

    /** Launcher -> step one (default car) -> Next with the media permission granted -> step two -> add wheels. */
    private static StepTwoActivity toStepTwoAndAddWheels() {
        StepTwoActivity stepTwo = AppFlow.toStepTwo();
        // The starting point differs by stored payment state: billing for unpaid users, the
        // warning dialog for paid ones.
        stepTwo.findViewById(R.id.upload_wheel_btn).performClick();
        return stepTwo;
    }

    /** Warning dialog's "no thanks" -> guide -> OK -> step two with the bottom sheet up. */
    private static StepTwoActivity noThanksThenGuide(StepTwoActivity stepTwo) {
        stepTwo.dialog.findViewById(R.id.no_thanks_btn).performClick();
        // The single-argument follow takes the next recorded start, which here is the guide opened
        // by no thanks.
        GuideActivity guide = AppFlow.follow(stepTwo);
        guide.findViewById(R.id.ok_btn).performClick();
        StepTwoActivity sheet = AppFlow.follow(guide);
        // This checks that step two was reopened by the guide's OK, with the extra it passed.
        assertTrue(sheet.isBackFromGuide);
        assertTrue(sheet.bottomSheetDialog.isShowing());
        return sheet;
    }
}
