package app.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.billing.RimItem;

import com.android.billingclient.api.BillingService;

import detectionserver.DetectionServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Jobs 4 and 5: the rim catalogue and its filter, a chosen rim fitted by the engine and shown on step three. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private ServerSocket online;
    private DetectionServer detection;

    @Before
    public void setUp() {
        BillingService.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isFirstTime", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("fenrenor.network.port", "9");
        System.clearProperty("fenrenor.detection.url");
        if (online != null) online.close();
        if (detection != null) detection.stop();
    }

    @Test
    public void chosenRimIsFittedOnTheDefaultCarShownOnStepThreeAndCountedAtEachPick() throws Exception {
        StepTwoActivity two = toStepTwo(AppFlow.launch());
        assertEquals(120, shownRims(two).size());
        assertEquals(120, rimViews(two).size());
        RimItem rim = shownRims(two).get(3);
        assertNull(clicks(rim));

        StepThreeActivity three = pick(two, 3);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        Bitmap car = BitmapFactory.decodeResource(three.getResources(), R.drawable.default_car);
        assertEquals(car.getWidth(), shown(three).getWidth());
        assertFalse("the rim is pasted on the car", shown(three).sameAs(car));
        assertEquals(1L, clicks(rim));

        menu(three, R.id.change_wheels);
        pick(AppFlow.follow(three), 3);
        assertEquals(2L, clicks(rim));
        assertEquals("the default car's results are not uploaded", 0, uploadedResults());
    }

    @Test
    public void newPhotoIsDetectedFittedAndOnlyItsFirstResultUploaded() throws Exception {
        online = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("fenrenor.network.port", String.valueOf(online.getLocalPort()));
        detection = DetectionServer.start(0);
        System.setProperty("fenrenor.detection.url", detection.url());
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        one.findViewById(R.id.take_pic_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // the privacy dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        grantLastRequest(one);
        ShadowActivity.IntentForResult camera = shadowOf(one).getNextStartedActivityForResult();
        writeCarPhoto(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
        Activity ucrop = AppFlow.open(crop.intent);
        shadowOf(one).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        shadowOf(one).clearNextStartedActivities(); // camera and crop screens are done
        Bitmap photo = ((BitmapDrawable) ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable()).getBitmap()
                .copy(Bitmap.Config.ARGB_8888, false); // the app recycles its own bitmaps later

        one.findViewById(R.id.next_btn).performClick();
        waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
        Activity detecting = AppFlow.follow(one);
        assertTrue(detecting instanceof DetectionActivity);
        waitFor(() -> shadowOf(detecting).peekNextStartedActivity() != null);
        StepTwoActivity two = AppFlow.follow(detecting);
        assertTrue(two.isSuccessfullyDetected);

        StepThreeActivity three = pick(two, 0);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        assertEquals(photo.getWidth(), shown(three).getWidth());
        assertFalse(shown(three).sameAs(photo));
        assertEquals(1, uploadedResults());

        clickText(three, R.string.back);
        pick(AppFlow.follow(three), 0);
        assertEquals(2L, clicks(shownRims(two).get(0)));
        assertEquals("later results of the same photo are not uploaded", 1, uploadedResults());
    }

    @Test
    public void filterBySizeThenBoltPatternShowsOnlyMatchingRimsAndTheButtonRestoresAll() {
        StepTwoActivity two = toStepTwo(AppFlow.launch());
        List<RimItem> all = new ArrayList<>(shownRims(two));

        filter(two, "20''", "CL");
        List<RimItem> expected = withBolt(all, "20''", "CL");
        assertEquals(expected, shownRims(two));
        assertEquals(expected.size(), rimViews(two).size());
        assertEquals(R.drawable.ic_back_bottom_sheet, icon(two));

        two.floatingButton.performClick();
        assertEquals(all, shownRims(two));
        assertEquals(120, rimViews(two).size());
        assertEquals(R.drawable.ic_filter_list, icon(two));

        // A second session: another size, and every rim whose pattern at that size holds the bolt.
        filter(two, "17''", "4");
        assertEquals(withBolt(all, "17''", "4"), shownRims(two));
    }

    @Test
    public void engineWithoutItsInputFilesEndsOnStepThreeWithTheErrorAndStartsOver() throws Exception {
        // Shared storage not mounted: the app falls back to the system data folder, which an app
        // cannot write, so the engine finds no car image and answers "Failed".
        StepTwoActivity two = toStepTwo(AppFlow.launch());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StepThreeActivity three = pick(two, 0);
        assertTrue(three.getIntent().getBooleanExtra("isError", false));
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(three.getString(R.string.sorry_please_try_again_later),
                ((TextView) message.findViewById(R.id.msg_tv)).getText().toString());
        assertTrue("the plain car is shown", shown(three).sameAs(BitmapFactory.decodeResource(three.getResources(), R.drawable.default_car)));

        message.findViewById(R.id.buttonOk).performClick();
        assertTrue(AppFlow.follow(three) instanceof StepOneActivity);
    }

    // --- helpers ---

    /** Step one's Next with the default car, the permission granted as the system would. */
    private static StepTwoActivity toStepTwo(Activity one) {
        one.findViewById(R.id.next_btn).performClick();
        grantLastRequest(one);
        return AppFlow.follow(one);
    }

    private static void grantLastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen is done
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Taps the rim at the position and follows the replacement to step three. */
    private static StepThreeActivity pick(StepTwoActivity two, int position) throws Exception {
        rimViews(two).get(position).performClick();
        Activity replacement = AppFlow.follow(two);
        assertTrue(replacement instanceof ReplacementActivity);
        waitFor(() -> shadowOf(replacement).peekNextStartedActivity() != null);
        return AppFlow.follow(replacement);
    }

    /** Floating button, the size's check box, continue, the bolt's radio button, continue. */
    private static void filter(StepTwoActivity two, String size, String bolt) {
        ShadowLooper.idleMainLooper();
        two.floatingButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup choices = dialog.findViewById(R.id.checkboxes_linear_layout);
        View next = dialog.findViewById(R.id.continue_button);
        choose(choices, size);
        next.performClick();
        assertEquals(two.rims.stream().filter(r -> r.boltPatterns.containsKey(size)) // every bolt at the size, sorted
                .flatMap(r -> Stream.of(r.boltPatterns.get(size).split("_"))).distinct().sorted()
                .collect(Collectors.toList()), texts(choices));
        choose(choices, bolt);
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** The rims whose bolt patterns at the size include the bolt (none would prove nothing). */
    private static List<RimItem> withBolt(List<RimItem> rims, String size, String bolt) {
        List<RimItem> out = rims.stream().filter(r -> r.boltPatterns.containsKey(size)
                && List.of(r.boltPatterns.get(size).split("_")).contains(bolt)).collect(Collectors.toList());
        assertFalse(out.isEmpty());
        return out;
    }

    private static void choose(ViewGroup group, String text) {
        all(group).stream().filter(v -> v instanceof CompoundButton && text.contentEquals(((TextView) v).getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + text + " in " + texts(group))).performClick();
    }

    private static List<String> texts(ViewGroup group) {
        return all(group).stream().filter(v -> v instanceof CompoundButton)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    private static List<RimItem> shownRims(StepTwoActivity two) {
        return ((StepTwoActivity.RimAdapter) two.recyclerView.getAdapter()).items;
    }

    private static List<View> rimViews(StepTwoActivity two) {
        return all(two.recyclerView).stream().filter(v -> v.getId() == R.id.rim_image).collect(Collectors.toList());
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>(List.of(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static int icon(StepTwoActivity two) {
        return shadowOf(two.floatingButton.getDrawable()).getCreatedFromResId();
    }

    private static Bitmap shown(StepThreeActivity three) {
        return ((BitmapDrawable) ((ImageView) three.findViewById(R.id.car_full_img_view)).getDrawable()).getBitmap();
    }

    /** Step three's menu button, then the item, as the popup hands the tap on. */
    private static void menu(StepThreeActivity three, int itemId) {
        clickText(three, R.string.menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static void clickText(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        found.get(0).performClick();
    }

    /** The rim's clicks counter in the database service, or null when absent. */
    private static Object clicks(RimItem rim) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/database.json");
        JSONObject brand = !file.exists() ? null : new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
                .getJSONObject("Clicks Counter").optJSONObject(rim.brand);
        return brand == null || !brand.has(rim.id) ? null : brand.getLong(rim.id);
    }

    private static int uploadedResults() {
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/storage/Android/results").list();
        return files == null ? 0 : files.length;
    }

    /** A light photo with two dark wheels, one in each half, written where the camera app would. */
    private static void writeCarPhoto(Uri uri) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFDDDDDD);
        Canvas canvas = new Canvas(bitmap);
        Paint black = new Paint();
        black.setColor(0xFF000000);
        canvas.drawCircle(400, 380, 110, black);
        canvas.drawCircle(800, 380, 110, black);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
