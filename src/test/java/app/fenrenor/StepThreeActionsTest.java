package app.fenrenor;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Job 6: step three's menu actions, reached from the launcher by tapping a rim of the catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepThreeActionsTest {
    private Fenrenor app;
    private SharedPreferences prefs;
    private MediaStoreProvider media;
    private ServerSocket online;

    @Before
    public void setUp() {
        BillingService.reset();
        app = (Fenrenor) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("isFirstTime", false).apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        if (online != null) online.close();
        System.setProperty("fenrenor.network.port", "9");
    }

    @Test
    public void saveWritesTheResultToTheGalleryAndAsksForStorageWhenItIsMissing() throws Exception {
        StepThreeActivity three = stepThree(0);
        Bitmap result = ((BitmapDrawable) ((ImageView) three.findViewById(R.id.car_full_img_view)).getDrawable()).getBitmap();

        choose(three, R.id.save);
        assertLooksLike(result, media.files.get(0));
        assertSavedDialog(three);

        shadowOf(app).denyPermissions(READ_MEDIA_IMAGES);
        choose(three, R.id.save);
        assertEquals(1, media.files.size());
        ShadowActivity.PermissionsRequest request = shadowOf(three).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        three.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertLooksLike(result, media.files.get(1));
        assertSavedDialog(three);
    }

    @Test
    public void shareDealerAndStartOverOpenTheirScreens() throws Exception {
        StepThreeActivity three = stepThree(0);
        Bitmap result = ((BitmapDrawable) ((ImageView) three.findViewById(R.id.car_full_img_view)).getDrawable()).getBitmap();

        choose(three, R.id.share);
        Intent chooser = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.fenrenor.provider", shared.getAuthority());
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(shared));
        assertEquals(result.getWidth() + "x" + result.getHeight(), sent.getWidth() + "x" + sent.getHeight());

        choose(three, R.id.find_a_dealer);
        Intent dealer = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dealer.getAction());
        assertEquals("BBS SR VOLCANO Grey", dealer.getData().getQueryParameter("wdata"));
        assertFalse(three.isFinishing());

        choose(three, R.id.start_over);
        assertTrue(three.isFinishing());
        StepOneActivity one = AppFlow.follow(three);
        assertNotNull(((ImageView) one.findViewById(R.id.car_img_view)).getDrawable());
    }

    @Test
    public void wheelSizePickerIncreasesToTheChosenSizeAndTheNextResizeReduces() throws Exception {
        StepThreeActivity three = stepThree(110); // a "NoName" rim: no dealer to find
        assertNull(openMenu(three).getMenu().findItem(R.id.find_a_dealer));
        dismiss(ShadowPopupMenu.getLatestPopupMenu());
        app.usesPngEngineInput = false; // as after a photo of one's own (the default car has a fixed size)

        choose(three, R.id.change_wheel_size);
        assertFalse(three.isFinishing());
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPickerView sizes = picker.findViewById(R.id.picker);
        assertEquals("16''", sizes.getContentByCurrValue());
        sizes.c(5, false);
        picker.findViewById(R.id.continue_button).performClick();
        assertTrue(three.isFinishing());
        Intent resize = shadowOf(three).peekNextStartedActivity();
        assertEquals(ReplacementActivity.class.getName(), resize.getComponent().getClassName());
        assertEquals("1,18", resize.getStringExtra("wheelSizeStr"));

        StepThreeActivity again = awaitFollow(AppFlow.follow(three), StepThreeActivity.class);
        PopupMenu menu = openMenu(again);
        assertEquals(again.getString(R.string.reduce_wheel_size), menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("0", shadowOf(again).getNextStartedActivity().getStringExtra("wheelSizeStr"));
    }

    @Test
    public void paidStreetWheelIsSavedAndCountedAndItsBonusOfferBlocksLeavingUntilAnswered() throws Exception {
        StepThreeActivity three = stepThree(0);
        choose(three, R.id.change_wheels);
        StepTwoActivity two = AppFlow.follow(three);
        assertTrue(three.isFinishing());

        online = new ServerSocket(0);
        System.setProperty("fenrenor.network.port", String.valueOf(online.getLocalPort()));
        prefs.edit().putBoolean("isPrivacyAlreadyPoppedUp", true).apply();
        BillingService.queuePurchase(BillingService.WHEEL_SKU);
        two.findViewById(R.id.upload_wheel_btn).performClick();
        awaitFollow(two, ProxyBillingActivity.class); // the store's purchase screen: sells
        GuideActivity guide = awaitFollow(two, GuideActivity.class);
        guide.findViewById(R.id.ok_btn).performClick();
        StepTwoActivity sheet = AppFlow.follow(guide);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_pic_btn).performClick();
        Intent gallery = shadowOf(sheet).getNextStartedActivityForResult().intent;
        File wheel = new File(app.getCacheDir(), "wheel.jpg");
        try (FileOutputStream out = new FileOutputStream(wheel)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(sheet).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wheel)));
        Intent crop = shadowOf(sheet).getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(sheet).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        StepThreeActivity street = awaitFollow(awaitFollow(sheet, ReplacementActivity.class), StepThreeActivity.class);

        assertTrue(street.streetWheel);
        assertEquals(1, media.files.size());
        assertEquals(0, prefs.getInt("purchasedWheelsCounter", -1));
        assertTrue(prefs.getBoolean("isUserNeedToPay", false));
        street.onBackPressed();
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertFalse(street.isFinishing());
        bonus.findViewById(R.id.yesBtn).performClick();
        assertEquals(1, prefs.getInt("purchasedWheelsCounter", -1));
        assertFalse(prefs.getBoolean("isUserNeedToPay", true));
        street.onBackPressed();
        assertTrue(street.isFinishing());
        assertTrue(AppFlow.follow(street) instanceof StepTwoActivity);
    }

    /** Launcher -> step one (default car) -> Next -> step two -> tap the rim -> replacement -> step three. */
    private StepThreeActivity stepThree(int rim) throws Exception {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        one.findViewById(R.id.next_btn).performClick();
        StepTwoActivity two = AppFlow.follow(one);
        List<View> rims = new ArrayList<>();
        collect(two.findViewById(R.id.myRecycleView), R.id.rim_image, rims);
        rims.get(rim).performClick();
        StepThreeActivity three = awaitFollow(AppFlow.follow(two), StepThreeActivity.class);
        assertTrue("the engine made a result", three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        return three;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Follows the screen of this class once a worker thread has started it (waits up to 20 s). */
    private static <T extends Activity> T awaitFollow(Activity from, Class<T> expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) break;
            Thread.sleep(20);
        }
        return expected.cast(AppFlow.follow(from));
    }

    /** Taps the toolbar's menu button. */
    private static PopupMenu openMenu(StepThreeActivity three) {
        ArrayList<View> buttons = new ArrayList<>();
        three.findViewById(R.id.toolbar).findViewsWithText(buttons, three.getString(R.string.menu), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Opens the menu and taps the item; the popup then closes, as after a tap on a device. */
    private static void choose(StepThreeActivity three, int itemId) {
        PopupMenu popup = openMenu(three);
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
        dismiss(popup);
        ShadowLooper.idleMainLooper();
    }

    private static void dismiss(PopupMenu popup) {
        PopupMenu.OnDismissListener listener = ReflectionHelpers.getField(popup, "mOnDismissListener");
        listener.onDismiss(popup);
    }

    private static void assertSavedDialog(Activity activity) {
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        assertEquals(activity.getString(R.string.image_saved_to_gallery), ((TextView) saved.findViewById(R.id.msg_tv)).getText().toString());
        saved.findViewById(R.id.buttonOk).performClick();
    }

    /** The saved JPEG has the result's size and, allowing for compression, its pixels. */
    private static void assertLooksLike(Bitmap expected, File jpeg) {
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(expected.getWidth() + "x" + expected.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        long difference = 0; // mean over a 16 x 16 grid of samples
        int samples = 0;
        for (int x = 0; x < expected.getWidth(); x += Math.max(1, expected.getWidth() / 16)) {
            for (int y = 0; y < expected.getHeight(); y += Math.max(1, expected.getHeight() / 16)) {
                int a = expected.getPixel(x, y), b = saved.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) difference += Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff));
                samples += 3;
            }
        }
        assertTrue("mean channel difference " + difference / samples, difference / samples < 3); // the car photo alone is ~6 off
    }

    /** The system's media store: every inserted row is a file that the caller writes through openFile. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(getContext().getCacheDir(), "media-" + files.size() + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
