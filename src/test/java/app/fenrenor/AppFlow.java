/*
 * Test helper that drives the app as a chain of Robolectric activities. Each screen's recorded
 * start is read from its shadow and built into the next activity, with the main looper idled in
 * between. Two static fields hold state shared across calls: a listening socket and a detection
 * server that starts on first use. System properties point the app at them. setUp must run before
 * a flow and tearDown after it, or the properties and the socket carry into the next test.
 */
package app.fenrenor;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingService;
import com.yalantis.ucrop.UCropActivity;

import detectionserver.DetectionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Test helper: runs the app's screens one after another, the way the system hands intents on. */
final class AppFlow {
    /**
     * Open only between goOnline and tearDown. Its port is what the reachability check is told to
     * connect to.
     */
    private static ServerSocket online;
    /**
     * Created by the first detect call in a test, reused by later calls, and stopped by tearDown.
     */
    private static DetectionServer detection;

    private AppFlow() {
    }

    /** Billing reset, shared storage mounted as on a phone, not a first run (the launcher opens step one). */
    static void setUp() {
        BillingService.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs().edit().putBoolean("isFirstTime", false).commit();
    }

    /** Offline again, detection server and cloud failure switch gone. */
    static void tearDown() throws IOException {
        // Both properties are reset to port 9 instead of being cleared, so they no longer name the
        // socket or server this test opened.
        System.setProperty("fenrenor.network.port", "9");
        System.setProperty("fenrenor.detection.url", "http://127.0.0.1:9/api");
        // Cleared rather than reset, so the app falls back to its own default for this switch.
        System.clearProperty("fenrenor.firebase.offline");
        if (online != null) online.close();
        if (detection != null) detection.stop();
        // Nulled so the next goOnline or detect starts fresh, and a second tearDown closes nothing
        // twice.
        online = null;
        detection = null;
    }

    /** Something listens at the address the app checks, so the internet counts as available. */
    static void goOnline() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is bound to loopback only. It
        // never accepts a connection, because the connect check needs only the handshake, which
        // completes in the backlog.
        online = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("fenrenor.network.port", String.valueOf(online.getLocalPort()));
    }

    static SharedPreferences prefs() {
        // This is the application's default store, the same one LaunchActivity reads, so tests can
        // seed and check flags directly.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its launcher and follows the intent it starts. */
    static Activity launch() {
        // setup runs create, start and resume, so by this point the launcher has already started
        // its next screen and finished.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return follow(launcher);
    }

    /** Starts the activity that the given one started last, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        // Idling first runs any posted work, so a start made from a handler is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so the same start can't be
        // followed twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // The cast is unchecked: a wrong target type surfaces as ClassCastException where the
        // caller uses the result.
        return (T) open(intent);
    }

    /** Follows the screen of this class once the activity, or a worker thread of it, has started it. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Peeking leaves the queue alone. An intent for a different class that sits first
            // never matches, so the wait times out instead of following it.
            return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
        });
        // cls.cast checks the type here, unlike the unchecked single-argument form.
        return cls.cast(follow(from));
    }

    static Activity open(Intent intent) {
        try {
            // The intent needs an explicit component. One without a component throws
            // NullPointerException here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the intent, the activity's getIntent returns it, so extras such as
            // isBackFromStep2 reach the new screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // Idling after setup runs anything posted during create and resume before the caller
            // looks at the screen.
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Polls (running the main looper) until done, for up to 20 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            // The condition is checked before the deadline each round, so one that turns true in
            // the final pass still succeeds. About 1000 rounds of 20 ms fit into 20 s.
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // The short sleep gives worker threads time to post their results between looper
            // passes.
            Thread.sleep(20);
        }
    }

    /** Grants what the activity asked for last, as the system's permission screen would. */
    private static ShadowActivity.PermissionsRequest grantLastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test if the activity asked for no permission at all.
        assertNotNull(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Every recorded start is cleared, not only the permission screen, so the next follow sees
        // only what the grant handler starts.
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen is done
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so each requested permission
        // reads as granted. The array length matches the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        return request;
    }

    /** Launcher -> step one (default car) -> Next, the media permission granted -> step two. */
    static StepTwoActivity toStepTwo() {
        Activity one = launch();
        // Reset so that privacy() and later dialog checks can't pick up a dialog shown by step
        // one.
        ShadowDialog.reset();
        one.findViewById(R.id.next_btn).performClick();
        // Only the first requested permission is compared. The grant then lets step one start step
        // two.
        assertEquals(READ_MEDIA_IMAGES, grantLastRequest(one).requestedPermissions[0]);
        return follow(one);
    }

    /**
     * Taps the take or upload photo button, agrees to privacy and grants the permissions if asked,
     * answers as the camera or gallery app would with the picture, then runs the crop screen.
     */
    static void photo(Activity screen, View button, Bitmap picture) throws Exception {
        boolean camera = button.getId() == R.id.take_pic_btn;
        while (shadowOf(screen).getNextStartedActivityForResult() != null) ; // earlier screens' starts
        // The drain loop above has removed earlier starts, so the first start-for-result after
        // this tap is the button's.
        button.performClick();
        // Either the privacy dialog shows first, or the picture request is started right away.
        waitFor(() -> privacy() != null || shadowOf(screen).peekNextStartedActivityForResult() != null);
        if (privacy() != null) {
            privacy().findViewById(R.id.agree_tv).performClick();
            // Camera asks for two permissions and the gallery for one. Any other count fails here.
            assertEquals(camera ? 2 : 1, grantLastRequest(screen).requestedPermissions.length);
        }
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent answer = null;
        // The camera answer writes the JPEG to the EXTRA_OUTPUT uri the app supplied and returns
        // no data intent. The gallery answer returns a content uri from the app's FileProvider
        // authority.
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            try (OutputStream out = screen.getContentResolver().openOutputStream(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
            // The file goes in the cache dir. getUriForFile throws if the provider's configured
            // paths don't cover it.
            File picked = File.createTempFile("gallery", ".jpg", screen.getCacheDir());
            try (OutputStream out = new FileOutputStream(picked)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            answer = new Intent().setData(FileProvider.getUriForFile(screen, "app.fenrenor.provider", picked));
        }
        // Delivered as onActivityResult with RESULT_OK. The app must then start the crop screen,
        // which is checked next.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen really runs on the intent the app built. Its own result code and data go
        // back to the app unchanged.
        Activity ucrop = open(crop.intent);
        shadowOf(screen).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static Dialog privacy() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest showing dialog counts as the privacy one only if it contains agree_tv.
        // Otherwise the method returns null.
        return d != null && d.isShowing() && d.findViewById(R.id.agree_tv) != null ? d : null;
    }

    /** A light picture with 0, 1 (left) or 2 black wheels. */
    static Bitmap car(int width, int height, int wheels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE8E8E8);
        Paint black = new Paint();
        black.setColor(0xFF000000);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < wheels; i++) {
            // car(600, 400, 2) draws two circles of radius 80, centred at (150, 200) and (450,
            // 200). A wheels value above 2 redraws at the right-hand spot.
            canvas.drawCircle(width * (i == 0 ? 0.25f : 0.75f), height / 2f, height / 5f, black);
        }
        return bitmap;
    }

    /** Next on step one's own photo -> detection by the stand-in server -> step two. */
    static StepTwoActivity detect(StepOneActivity one) throws Exception {
        if (detection == null) {
            // Port 0 picks a free port. The app is pointed at the server through a property, and
            // tearDown stops it.
            detection = DetectionServer.start(0);
            System.setProperty("fenrenor.detection.url", detection.url());
        }
        one.findViewById(R.id.next_btn).performClick();
        DetectionActivity detecting = follow(one, DetectionActivity.class);
        // Step one must already be finishing once detection has opened.
        assertTrue(one.isFinishing());
        StepTwoActivity two = follow(detecting, StepTwoActivity.class);
        assertTrue(two.getIntent().getBooleanExtra("isReachedFromStepOne", false));
        return two;
    }

    /** Taps the catalogue's rim at the position and follows the replacement to step three. */
    static StepThreeActivity pick(StepTwoActivity two, int position) throws InterruptedException {
        rimViews(two).get(position).performClick();
        // The inner follow must find the replacement screen before the outer one waits for step
        // three.
        return follow(follow(two, ReplacementActivity.class), StepThreeActivity.class);
    }

    static List<View> rimViews(StepTwoActivity two) {
        // Only cells the RecyclerView has laid out are views, so positions past the visible rows
        // are missing from the list.
        return all(two.recyclerView).stream().filter(v -> v.getId() == R.id.rim_image).collect(Collectors.toList());
    }

    /** The view and all views under it, depth first. */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>(List.of(root));
        // The loop runs only for view groups and recurses per child, giving pre-order: each parent
        // comes before its subtree.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Step three's picture. */
    static Bitmap shown(StepThreeActivity three) {
        // The casts assume the image view holds a BitmapDrawable. Any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) three.findViewById(R.id.car_full_img_view)).getDrawable()).getBitmap();
    }

    /** Taps the first view showing the text. */
    static void click(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive and by containment, so a longer label that contains the
        // string can be the first found.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        found.get(0).performClick();
    }

    /** Step three's menu button; the popup it opens. */
    static PopupMenu openMenu(StepThreeActivity three) {
        click(three, R.string.menu);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Opens step three's menu and taps the item; the popup then closes, as after a tap on a device. */
    static void choose(StepThreeActivity three, int itemId) {
        PopupMenu popup = openMenu(three);
        // The item's listener is called directly, and it must return true to show the item was
        // handled.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
        // Calling the listener does not close the popup, so its dismiss handling is run here.
        dismiss(popup);
        ShadowLooper.idleMainLooper();
    }

    static void dismiss(PopupMenu popup) {
        // Reads PopupMenu's private mOnDismissListener by reflection and calls it. If no listener
        // was set, this throws NullPointerException.
        PopupMenu.OnDismissListener listener = ReflectionHelpers.getField(popup, "mOnDismissListener");
        listener.onDismiss(popup);
    }

    /** The message of a showing dialog. */
    static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        // The dialog layout must contain msg_tv as a TextView.
        return ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString();
    }

    /** How many pictures the storage service holds in the folder. */
    static int stored(String folder) {
        // Looks under the files dir at firebase/storage/Android/ plus the folder, counting only
        // names ending in .jpeg.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase/storage/Android/" + folder).listFiles((dir, name) -> name.endsWith(".jpeg"));
        // listFiles returns null for a missing folder, which is counted as 0.
        return files == null ? 0 : files.length;
    }

    /** Draws the activity's window into NAME.png in the build's screens folder. */
    static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Both sides are at least 1 pixel, because createBitmap rejects a zero width or height,
        // which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir property replaces target/screens, which is resolved against the working
        // directory.
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
