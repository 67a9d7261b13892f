/*
 * Drives the rim catalogue of step two through the AppFlow helpers. Each test reaches step two,
 * picks a rim by its position and follows the started activities to step three, then checks the
 * fitted image, the rim's clicks counter in the database file and how many results were stored.
 * The filter test opens the floating button's dialog, ticks a size, then a bolt. It compares the
 * adapter's items with a list computed straight from each rim's boltPatterns map. The helpers read
 * the adapter's own items list, every descendant view of a layout, and database.json as raw JSON.
 */
package app.fenrenor;

import static app.fenrenor.AppFlow.all;
import static app.fenrenor.AppFlow.click;
import static app.fenrenor.AppFlow.pick;
import static app.fenrenor.AppFlow.rimViews;
import static app.fenrenor.AppFlow.shown;
import static app.fenrenor.AppFlow.toStepTwo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.RimItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The rim catalogue and its filter, a chosen rim fitted by the engine and shown on step three. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Runs before every test. From here the tests reach their screens only through the AppFlow
     * helpers and never share an activity with another test.
     */
    @Before
    public void setUp() {
        AppFlow.setUp();
    }

    /**
     * JUnit runs this after every test, failed ones included, so AppFlow.tearDown is never
     * skipped.
     */
    @After
    public void tearDown() throws Exception {
        AppFlow.tearDown();
    }

    /**
     * Position 3 is picked both times, so the same RimItem is counted twice. Its counter goes from
     * absent (null) to 1 to 2. Nothing is stored under results, because the picture is the default
     * car.
     */
    @Test
    public void chosenRimIsFittedOnTheDefaultCarShownOnStepThreeAndCountedAtEachPick() throws Exception {
        StepTwoActivity two = toStepTwo();
        // With no filter on, both the adapter items and the RecyclerView's child views number 120.
        // shownRims counts data and rimViews counts views, so a mismatch would show the list not
        // yet laid out.
        assertEquals(120, shownRims(two).size());
        assertEquals(120, rimViews(two).size());
        RimItem rim = shownRims(two).get(3);
        // clicks gives null while the database file, the brand entry or the id entry is missing,
        // so null here means no pick has been counted yet.
        assertNull(clicks(rim));

        StepThreeActivity three = pick(two, 3);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        // The result keeps the default car resource's width but differs in pixels. That shows the
        // rim was pasted onto that car rather than the car being shown unchanged.
        Bitmap car = BitmapFactory.decodeResource(three.getResources(), R.drawable.default_car);
        assertEquals(car.getWidth(), shown(three).getWidth());
        assertFalse("the rim is pasted on the car", shown(three).sameAs(car));
        // clicks returns the counter as a Long from getLong. The expected value must be 1L,
        // because a boxed int 1 would not equal it.
        assertEquals(1L, clicks(rim));

        // change_wheels leads back to step two. follow returns the newly started activity, so
        // position 3 can be picked there again.
        AppFlow.choose(three, R.id.change_wheels);
        pick(AppFlow.follow(three), 3);
        assertEquals(2L, clicks(rim));
        assertEquals("the default car's results are not uploaded", 0, AppFlow.stored("results"));
    }

    /**
     * A user's own photo is fitted and one result is stored for it. Picking again after going back
     * raises the click counter but stores no second result for the same photo.
     */
    @Test
    public void newPhotoIsDetectedFittedAndOnlyItsFirstResultUploaded() throws Exception {
        AppFlow.goOnline();
        StepOneActivity one = (StepOneActivity) AppFlow.launch();
        AppFlow.photo(one, one.findViewById(R.id.take_pic_btn), AppFlow.car(1200, 800, 2));
        Bitmap photo = ((BitmapDrawable) ((ImageView) one.findViewById(R.id.car_img_view)).getDrawable()).getBitmap()
                .copy(Bitmap.Config.ARGB_8888, false); // the app recycles its own bitmaps later

        StepTwoActivity two = AppFlow.detect(one);
        assertTrue(two.isSuccessfullyDetected);

        StepThreeActivity three = pick(two, 0);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        // Equal width but different pixels means the result was built on the user's photo, not on
        // the default car.
        assertEquals(photo.getWidth(), shown(three).getWidth());
        assertFalse(shown(three).sameAs(photo));
        assertEquals(1, AppFlow.stored("results"));

        // Back on step three starts step two again, and follow hands back that new instance to
        // pick from.
        click(three, R.string.back);
        pick(AppFlow.follow(three), 0);
        // The counter is read through the first step two's adapter, which holds the same rim at
        // position 0 as the step two just used.
        assertEquals(2L, clicks(shownRims(two).get(0)));
        assertEquals("later results of the same photo are not uploaded", 1, AppFlow.stored("results"));
    }

    /**
     * The replacement intent is taken off the queue, given a rimName containing a dot, and started
     * by hand. This shows the engine still yields a result when the name cannot serve as a
     * database key.
     */
    @Test
    public void rimWhoseNameTheDatabaseRefusesAsAKeyIsStillFitted() throws Exception {
        StepTwoActivity two = toStepTwo();
        rimViews(two).get(0).performClick();
        // The start is not recorded within performClick, so waitFor polls the shadow until a
        // started activity is queued.
        AppFlow.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the shadow's queue, so only the edited
        // copy is opened below.
        Intent replacement = shadowOf(two).getNextStartedActivity();
        replacement.putExtra("rimName", "1.5"); // a dot may not stand in a database key
        StepThreeActivity three = AppFlow.follow(AppFlow.open(replacement), StepThreeActivity.class);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
    }

    @Test
    public void filterBySizeThenBoltPatternShowsOnlyMatchingRimsAndTheButtonRestoresAll() {
        StepTwoActivity two = toStepTwo();
        // The adapter's items list is returned as it is, not copied. This copy keeps the
        // unfiltered order for the comparisons after filtering and after restoring.
        List<RimItem> all = new ArrayList<>(shownRims(two));

        filter(two, "20''", "CL");
        List<RimItem> expected = withBolt(all, "20''", "CL");
        assertEquals(expected, shownRims(two));
        assertEquals(expected.size(), rimViews(two).size());
        // While a filter is active the floating button shows the back icon. Pressing it clears the
        // filter, and the filter-list icon returns.
        assertEquals(R.drawable.ic_back_bottom_sheet, icon(two));

        two.floatingButton.performClick();
        assertEquals(all, shownRims(two));
        assertEquals(120, rimViews(two).size());
        assertEquals(R.drawable.ic_filter_list, icon(two));

        // A second session: another size, and every rim whose pattern at that size holds the bolt.
        filter(two, "17''", "4");
        // withBolt matches the bolt against whole parts of the pattern split on underscores. For
        // example, "4_5" splits to 4 and 5 and matches "4", but a pattern "14" would not.
        assertEquals(withBolt(all, "17''", "4"), shownRims(two));
    }

    /**
     * The fourth step is made to fail, and the test checks that step three reports it with a
     * dialog and that OK leads back to step one.
     */
    @Test
    public void engineWithoutItsInputFilesEndsOnStepThreeWithTheErrorAndStartsOver() throws Exception {
        // Shared storage not mounted: the app falls back to the system data folder, which an app
        // cannot write, so the engine finds no car image and answers "Failed".
        StepTwoActivity two = toStepTwo();
        // Storage is removed only after step two is reached, so steps one and two run with it
        // mounted and only the replacement started by the pick meets the missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StepThreeActivity three = pick(two, 0);
        // On failure step three is opened with isError set instead of isSuccessfullyDetected.
        assertTrue(three.getIntent().getBooleanExtra("isError", false));
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(three.getString(R.string.sorry_please_try_again_later), AppFlow.message(message));
        assertTrue("the plain car is shown", shown(three).sameAs(BitmapFactory.decodeResource(three.getResources(), R.drawable.default_car)));

        // The dialog's OK starts over: the next activity is step one.
        message.findViewById(R.id.buttonOk).performClick();
        assertTrue(AppFlow.follow(three) instanceof StepOneActivity);
    }

    // --- helpers ---

    /** Floating button, the size's check box, continue, the bolt's radio button, continue. */
    private static void filter(StepTwoActivity two, String size, String bolt) {
        // Idling first lets the main-thread tasks already posted by step two run before the button
        // is pressed, so the dialog opens on a settled screen.
        ShadowLooper.idleMainLooper();
        two.floatingButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same checkbox layout and continue button serve both stages. After the first
        // continue, the layout is refilled with bolt choices.
        ViewGroup choices = dialog.findViewById(R.id.checkboxes_linear_layout);
        View next = dialog.findViewById(R.id.continue_button);
        choose(choices, size);
        next.performClick();
        // The expected bolt list comes from two.rims at the given size, split on underscores, with
        // duplicates removed and sorted as strings. For example, patterns "5_4" and "4_6" give 4,
        // 5, 6 in that order.
        assertEquals(two.rims.stream().filter(r -> r.boltPatterns.containsKey(size)) // every bolt at the size, sorted
                .flatMap(r -> Stream.of(r.boltPatterns.get(size).split("_"))).distinct().sorted()
                .collect(Collectors.toList()), texts(choices));
        choose(choices, bolt);
        next.performClick();
        ShadowLooper.idleMainLooper();
        // The second continue closes the dialog. After idling, the adapter should hold only the
        // filtered rims.
        assertFalse(dialog.isShowing());
    }

    /** The rims whose bolt patterns at the size include the bolt (none would prove nothing). */
    private static List<RimItem> withBolt(List<RimItem> rims, String size, String bolt) {
        // containsKey is checked before get, so a rim without this size is dropped and get never
        // returns null here.
        List<RimItem> out = rims.stream().filter(r -> r.boltPatterns.containsKey(size)
                && List.of(r.boltPatterns.get(size).split("_")).contains(bolt)).collect(Collectors.toList());
        assertFalse(out.isEmpty());
        return out;
    }

    /**
     * Clicks the first CompoundButton among all descendants whose text equals the given text
     * exactly. When none matches, the error lists the texts that were there.
     */
    private static void choose(ViewGroup group, String text) {
        all(group).stream().filter(v -> v instanceof CompoundButton && text.contentEquals(((TextView) v).getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + text + " in " + texts(group))).performClick();
    }

    /**
     * Texts of all CompoundButtons among the descendants, in the order all returns them. The
     * filter check relies on that order being sorted.
     */
    private static List<String> texts(ViewGroup group) {
        return all(group).stream().filter(v -> v instanceof CompoundButton)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /**
     * Returns the adapter's live items field, so a caller keeping the result sees later changes to
     * it.
     */
    private static List<RimItem> shownRims(StepTwoActivity two) {
        return ((StepTwoActivity.RimAdapter) two.recyclerView.getAdapter()).items;
    }

    /**
     * getCreatedFromResId gives the resource id the current drawable was built from, so icons are
     * compared as resource ids.
     */
    private static int icon(StepTwoActivity two) {
        return shadowOf(two.floatingButton.getDrawable()).getCreatedFromResId();
    }

    /** The rim's clicks counter in the database service, or null when absent. */
    private static Object clicks(RimItem rim) throws Exception {
        // The counter path is Clicks Counter, then the rim's brand, then the rim's id. A missing
        // file, brand or id gives null; a present id gives its value as a Long.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/database.json");
        JSONObject brand = !file.exists() ? null : new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
                .getJSONObject("Clicks Counter").optJSONObject(rim.brand);
        return brand == null || !brand.has(rim.id) ? null : brand.getLong(rim.id);
    }
}
