/*
 * Checks what step three's popup menu does with the fitted result. The result can be saved into a
 * content provider registered under the media store authority, or shared through the app's
 * provider authority. Other actions cover the dealer link, start over, the wheel size picker and
 * its reverse, and the paid street wheel flow with its bonus offer. Most tests start from
 * stepThree, which picks the first rim on the default car. The size test needs an own photo, and
 * the street wheel test buys a wheel through the billing flow.
 */
package app.fenrenor;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static app.fenrenor.AppFlow.car;
import static app.fenrenor.AppFlow.choose;
import static app.fenrenor.AppFlow.dismiss;
import static app.fenrenor.AppFlow.follow;
import static app.fenrenor.AppFlow.openMenu;
import static app.fenrenor.AppFlow.photo;
import static app.fenrenor.AppFlow.prefs;
import static app.fenrenor.AppFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.PopupMenu;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Step three's menu actions, reached from the launcher by tapping a rim of the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StepThreeActionsTest {
    private Application app;
    /**
     * The provider object the app's content resolver reaches, so its lists show what the app
     * inserted and opened.
     */
    private MediaStoreProvider media;

    @Before
    public void setUp() {
        AppFlow.setUp();
        app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY routes the app's gallery inserts and file opens
        // to this provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        AppFlow.tearDown();
    }

    /**
     * The first save, with permission granted, writes one file. With permission denied, save asks
     * with request code 2 and writes nothing until the grant arrives. After a final refusal, the
     * dialog opens the app's settings page and no file is added.
     */
    @Test
    public void saveWritesTheResultToTheGalleryAndAsksForStorageWhenItIsMissing() throws Exception {
        StepThreeActivity three = stepThree();
        Bitmap result = shown(three);

        choose(three, R.id.save);
        assertLooksLike(result, media.files.get(0));
        assertSavedDialog(three);

        // Denied now: choosing save must request the permission rather than write, so the file
        // count stays at 1.
        shadowOf(app).denyPermissions(READ_MEDIA_IMAGES);
        choose(three, R.id.save);
        assertEquals(1, media.files.size());
        ShadowActivity.PermissionsRequest request = shadowOf(three).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        // The grant is given to the shadow first and then reported to the activity, because the
        // save after the callback needs the permission to be held.
        three.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertLooksLike(result, media.files.get(1));
        assertSavedDialog(three);
        // Every descriptor that openFile handed out must have been closed by the app once it had
        // written the JPEG.
        for (ParcelFileDescriptor written : media.opened) assertFalse(written.getFileDescriptor().valid()); // closed

        // Refused for good (no rationale left to show): the dialog sends the user to the app's settings page.
        shadowOf(app).denyPermissions(READ_MEDIA_IMAGES);
        choose(three, R.id.save);
        request = shadowOf(three).getLastRequestedPermission();
        // The callback reports the refusal, and the dialog that follows offers the settings button
        // clicked next.
        three.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.openSettingsBtn).performClick();
        Intent settings = shadowOf(three).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:app.fenrenor", settings.getDataString());
        // After the refusal no further file was written; the count stays at the two earlier saves.
        assertEquals(2, media.files.size());
    }

    @Test
    public void shareDealerAndStartOverOpenTheirScreens() throws Exception {
        StepThreeActivity three = stepThree();
        Bitmap result = shown(three);

        choose(three, R.id.share);
        Intent chooser = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser. The inner intent carries the content URI as EXTRA_STREAM.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.fenrenor.provider", shared.getAuthority());
        // Decoding the shared stream through the resolver proves the URI is readable and holds an
        // image the size of the result.
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(shared));
        assertEquals(result.getWidth() + "x" + result.getHeight(), sent.getWidth() + "x" + sent.getHeight());

        choose(three, R.id.find_a_dealer);
        Intent dealer = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dealer.getAction());
        // The dealer link carries the chosen rim's display name in its wdata query parameter.
        assertEquals("BBS SR VOLCANO Grey", dealer.getData().getQueryParameter("wdata"));
        assertFalse(three.isFinishing());

        choose(three, R.id.start_over);
        assertTrue(three.isFinishing());
        StepOneActivity one = AppFlow.follow(three);
        assertNotNull(((ImageView) one.findViewById(R.id.car_img_view)).getDrawable());
    }

    @Test
    public void wheelSizePickerIncreasesToTheChosenSizeAndTheNextResizeReduces() throws Exception {
        AppFlow.goOnline(); // an own photo: the default car has a fixed size and no picker
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        photo(one, one.findViewById(R.id.take_pic_btn), car(1200, 800, 2));
        StepThreeActivity three = AppFlow.pick(AppFlow.detect(one), 110); // a "NoName" rim: no dealer to find
        assertTrue("the engine made a result", three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        assertNull(openMenu(three).getMenu().findItem(R.id.find_a_dealer));
        // The popup is dismissed before choose opens the menu again for the size item.
        dismiss(ShadowPopupMenu.getLatestPopupMenu());

        choose(three, R.id.change_wheel_size);
        assertFalse(three.isFinishing());
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPickerView sizes = picker.findViewById(R.id.picker);
        assertEquals("16''", sizes.getContentByCurrValue());
        sizes.setValue(5);
        picker.findViewById(R.id.continue_button).performClick();
        // Continuing the picker finishes step three and queues the replacement, peeked rather than
        // taken so follow can open it.
        assertTrue(three.isFinishing());
        Intent resize = shadowOf(three).peekNextStartedActivity();
        assertEquals(ReplacementActivity.class.getName(), resize.getComponent().getClassName());
        assertEquals("1,18", resize.getStringExtra("wheelSizeStr"));

        StepThreeActivity again = follow(AppFlow.follow(three), StepThreeActivity.class);
        PopupMenu menu = openMenu(again);
        // After an increase, the menu's second item reads reduce wheel size. Clicking it through
        // the shadow's listener starts a new replacement.
        assertEquals(again.getString(R.string.reduce_wheel_size), menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("0", shadowOf(again).getNextStartedActivity().getStringExtra("wheelSizeStr"));
    }

    /**
     * A bought wheel is fitted as a street wheel. It is saved once to the gallery and leaves
     * purchasedWheelsCounter at 0 with isUserNeedToPay set. Back then shows the bonus offer
     * instead of leaving. Yes raises the counter to 1 and clears the flag, and only the next back
     * leaves.
     */
    @Test
    public void paidStreetWheelIsSavedAndCountedAndItsBonusOfferBlocksLeavingUntilAnswered() throws Exception {
        StepThreeActivity three = stepThree();
        choose(three, R.id.change_wheels);
        StepTwoActivity two = AppFlow.follow(three);
        assertTrue(three.isFinishing());

        AppFlow.goOnline();
        // The privacy flag is preset so no privacy dialog comes between the upload button and the
        // purchase.
        prefs().edit().putBoolean("isPrivacyAlreadyPoppedUp", true).apply();
        // A purchase for the wheel SKU is queued, so the store screen opened next completes a
        // sale.
        BillingService.queuePurchase(BillingService.WHEEL_SKU);
        two.findViewById(R.id.upload_wheel_btn).performClick();
        follow(two, ProxyBillingActivity.class); // the store's purchase screen: sells
        GuideActivity guide = follow(two, GuideActivity.class);
        guide.findViewById(R.id.ok_btn).performClick();
        StepTwoActivity sheet = AppFlow.follow(guide);
        // The upload button of the latest dialog supplies a 600 by 600 picture with no car wheels,
        // which is then fitted as the rim.
        photo(sheet, ShadowDialog.getLatestDialog().findViewById(R.id.upload_pic_btn), car(600, 600, 0));
        StepThreeActivity street = follow(follow(sheet, ReplacementActivity.class), StepThreeActivity.class);

        assertTrue(street.streetWheel);
        assertEquals(1, media.files.size());
        assertEquals(0, prefs().getInt("purchasedWheelsCounter", -1));
        assertTrue(prefs().getBoolean("isUserNeedToPay", false));
        // The first back only shows the bonus dialog; step three must not finish until it is
        // answered.
        street.onBackPressed();
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertFalse(street.isFinishing());
        bonus.findViewById(R.id.yesBtn).performClick();
        assertEquals(1, prefs().getInt("purchasedWheelsCounter", -1));
        assertFalse(prefs().getBoolean("isUserNeedToPay", true));
        street.onBackPressed();
        assertTrue(street.isFinishing());
        assertTrue(AppFlow.follow(street) instanceof StepTwoActivity);
    }

    /** Launcher -> step one (default car) -> Next -> step two -> tap the first rim -> replacement -> step three. */
    private static StepThreeActivity stepThree() throws Exception {
        // Uses AppFlow.toStepTwo with the default car and position 0. Callers rely on the result
        // extra, so a failed engine stops the test here.
        StepThreeActivity three = AppFlow.pick(AppFlow.toStepTwo(), 0);
        assertTrue("the engine made a result", three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        return three;
    }

    /**
     * Checks that the latest dialog says the image was saved, then presses OK so the next save
     * starts without it.
     */
    private static void assertSavedDialog(Activity activity) {
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.image_saved_to_gallery), AppFlow.message(saved));
        saved.findViewById(R.id.buttonOk).performClick();
    }

    /** The saved JPEG has the result's size and, allowing for compression, its pixels. */
    private static void assertLooksLike(Bitmap expected, File jpeg) {
        // Sizes are compared as a single WxH string, so a failure shows both sizes at once.
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(expected.getWidth() + "x" + expected.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        long difference = 0; // mean over a 16 x 16 grid of samples
        int samples = 0;
        // The step is the width over 16, at least 1. A 1200 px wide result is sampled every 75 px,
        // giving 16 columns, and the rows follow the same rule.
        for (int x = 0; x < expected.getWidth(); x += Math.max(1, expected.getWidth() / 16)) {
            for (int y = 0; y < expected.getHeight(); y += Math.max(1, expected.getHeight() / 16)) {
                int a = expected.getPixel(x, y), b = saved.getPixel(x, y);
                // Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB pixel, so
                // alpha is left out. That is three channel differences per sample.
                for (int shift = 0; shift < 24; shift += 8) difference += Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff));
                samples += 3;
            }
        }
        // The mean uses integer division. For example, a total of 1500 over 600 channel samples
        // gives 2, which passes, while 1800 gives 3, which fails.
        assertTrue("mean channel difference " + difference / samples, difference / samples < 3); // the car photo alone is ~6 off
    }

    /** The system's media store: every inserted row is a file that the caller writes through openFile. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Indexed by row id: the id appended to the URI by insert is the file's position here.
         */
        final List<File> files = new ArrayList<>();
        final List<ParcelFileDescriptor> opened = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name joins media-, the current index and the display name the app supplied. The
            // index keeps two saves with the same display name apart.
            files.add(new File(getContext().getCacheDir(), "media-" + files.size() + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the mode string the app passed into the flags
            // ParcelFileDescriptor.open needs.
            opened.add(ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode)));
            return opened.get(opened.size() - 1);
        }

        /**
         * The remaining operations do nothing: query gives no cursor, every type is image/jpeg,
         * and delete and update change no rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
