/*
 * Covers the screens around the main flow. The demo button needs the remote link stored in
 * preferences and then plays WatchDemoActivity until it returns to step two. Also covered: the
 * rate prompt counted by results, each settings row and the About version, web links with no app
 * to open them, and step one's exit question. Started intents are inspected through the shadow's
 * queue, where getNextStartedActivity takes an intent off and peekNextStartedActivity only looks.
 */
package app.fenrenor;

import static app.fenrenor.AppFlow.click;
import static app.fenrenor.AppFlow.prefs;
import static app.fenrenor.AppFlow.toStepTwo;
import static app.fenrenor.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Remote demo link and demo video, settings rows, About, the rate prompt and step one's back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDemoTest {

    /**
     * Runs before every test; the tests then reach their screens through AppFlow.
     */
    @Before
    public void setUp() {
        AppFlow.setUp();
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void tearDown() throws Exception {
        AppFlow.tearDown();
    }

    /**
     * Without the remote link, the button only reports the missing internet. Once online, it
     * fetches the link and stores it as youtubeStr, then opens the demo and marks it watched. Once
     * the video ends, the demo finishes back to step two.
     */
    @Test
    public void demoButtonFetchesTheLinkThenPlaysToTheEndAndReturnsToStepTwo() throws Exception {
        // The property is set only while reaching step two. The remote values therefore fail at
        // start, youtubeStr stays unset, and the button must fetch the link itself.
        System.setProperty("fenrenor.firebase.offline", "true"); // the remote values fail at start
        StepTwoActivity two = toStepTwo();
        System.clearProperty("fenrenor.firebase.offline");
        assertNull(prefs().getString("youtubeStr", null));

        two.findViewById(R.id.watch_video_btn).performClick(); // offline: told so, nothing opens
        waitFor(() -> messageShown(two.getString(R.string.internet_is_not_available_msg)));
        assertNull(shadowOf(two).peekNextStartedActivity());

        // Back online, the same button fetches the link, closes its wait dialog and starts the
        // demo.
        AppFlow.goOnline();
        two.findViewById(R.id.watch_video_btn).performClick();
        waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals("55_xu2TG8WI", prefs().getString("youtubeStr", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog
        WatchDemoActivity demo = AppFlow.follow(two);
        assertTrue(prefs().getBoolean("isUserWatchDemo", false));

        // The main looper's clock is moved 1 s and then 3 s more. The video counts as ended, and
        // the demo finishes, only after the second move, so its end falls between 1 s and 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // playing, not ended
        assertFalse(demo.isFinishing());
        assertFalse(prefs().getBoolean("isDemoVideoEnded", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(prefs().getBoolean("isDemoVideoEnded", false));
        assertTrue(demo.isFinishing());
        // Following the finished demo gives a step two opened with isSuccessfullyDetected.
        StepTwoActivity back = AppFlow.follow(demo);
        assertTrue(back.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
    }

    /**
     * The prompt appears with the third result and not before. Rating through love it then leave a
     * review opens the app's store page and sets isAppRated. With that set, three more results
     * bring no prompt.
     */
    @Test
    public void ratePromptComesWithTheThirdResultAndNotOnceRated() throws Exception {
        StepTwoActivity two = toStepTwo();
        // Two results in, rateDialog still finds no showing dialog that holds love_it_btn.
        two = result(result(two));
        assertNull(rateDialog());
        two = result(two);
        Dialog rate = rateDialog();
        assertNotNull(rate);
        rate.findViewById(R.id.love_it_btn).performClick();
        rate.findViewById(R.id.leave_a_review_btn).performClick();
        Intent store = shadowOf(two).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=app.fenrenor", store.getDataString());
        assertFalse(rate.isShowing());
        assertTrue(prefs().getBoolean("isAppRated", false));

        // These would be the fourth to sixth results. isAppRated keeps the prompt away.
        result(result(result(two)));
        assertNull(rateDialog());
    }

    @Test
    public void everySettingsRowOpensWhatItSaysAndAboutShowsTheVersion() {
        Activity one = AppFlow.launch();
        click(one, R.string.settings);
        SettingsActivity settings = AppFlow.follow(one);
        // Each row pairs a view id with text that must appear in describe's output for the intent
        // it starts. Matching is by contains, so a class name alone is enough for the tips row.
        Object[][] rows = {
                {R.id.user_guidelines, "TipsActivity"},
                {R.id.contact_us, "android.intent.action.SENDTO mailto:support@contact.example"},
                {R.id.follow_us, "android.intent.action.VIEW http://instagram.com/_u/sample.profile"},
                {R.id.share_the_app, settings.getString(R.string.url_to_google_store)},
                {R.id.privacy_policy, settings.getString(R.string.url_to_tos_and_privacy_policy)},
        };
        for (Object[] row : rows) {
            View view = settings.findViewById((Integer) row[0]);
            view.performClick();
            view.performClick(); // a quick second tap opens nothing more
            String started = describe(shadowOf(settings).getNextStartedActivity());
            assertTrue(started, started.contains((String) row[1]));
            // After two taps, exactly one intent was queued, so the second tap started nothing.
            assertNull(shadowOf(settings).getNextStartedActivity());
        }

        // Love it, then leave a review, opens the store page and marks the app as rated.
        assertTrue(rateThrough(settings, R.id.love_it_btn, R.id.leave_a_review_btn)
                .startsWith("android.intent.action.VIEW http://play.google.com/store/apps/details?id=app.fenrenor"));
        assertTrue(prefs().getBoolean("isAppRated", false));
        assertTrue(rateThrough(settings, R.id.could_be_better_btn, R.id.send_feedback_btn).startsWith("android.intent.action.VIEW mailto:"));
        // Could be better, then no thanks, closes the dialog and starts nothing, so rateThrough
        // returns "nothing".
        assertEquals("nothing", rateThrough(settings, R.id.could_be_better_btn, R.id.no_thanks_btn));

        settings.findViewById(R.id.about).performClick();
        // Two quick taps on About open a single About screen. The null check below proves no
        // second intent is queued.
        settings.findViewById(R.id.about).performClick();
        AboutUsActivity about = AppFlow.follow(settings);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The About screen shows the version label followed by the app's version name.
        assertEquals(about.getString(R.string.version) + " 2.1.10",
                ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }

    /**
     * With no app for web links, the privacy link in step one's dialog and the privacy row in
     * settings both show the connection_error toast, and settings stays open.
     */
    @Test
    public void privacyLinksWithNoAppForWebLinksSaySoAndStay() throws Exception {
        AppFlow.goOnline();
        Activity one = AppFlow.launch();
        // With checkActivities on, the shadow throws ActivityNotFoundException for an intent that
        // nothing resolves. The app answers that with the toast.
        shadowOf(one.getApplication()).checkActivities(true); // no browser: nothing handles the links
        // Taking a picture first shows the privacy dialog, whose privacy_tv is the link tapped
        // next.
        one.findViewById(R.id.take_pic_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_tv).performClick();
        assertEquals(one.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        click(one, R.string.settings);
        SettingsActivity settings = AppFlow.follow(one);
        settings.findViewById(R.id.privacy_policy).performClick();
        assertEquals(settings.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    /**
     * The first back asks, and no resets the count. The second back asks again; back on the dialog
     * closes it. The third back leaves.
     */
    @Test
    public void stepOneBackTwiceLeaves() {
        Activity one = AppFlow.launch();
        one.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(one.getString(R.string.want_to_exit_the_app), AppFlow.message(exit));
        exit.findViewById(R.id.noBtn).performClick(); // "no" stays and starts the count again
        assertFalse(exit.isShowing());
        one.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != exit && again.isShowing());
        again.onBackPressed(); // back while the question shows closes it
        assertFalse(one.isFinishing());
        // The question was closed by back, not answered no, so this back finishes step one without
        // asking again.
        one.onBackPressed();
        assertTrue(one.isFinishing());
    }

    // --- helpers ---

    /** Taps the first rim, waits for the replacement and comes back from step three. */
    private static StepTwoActivity result(StepTwoActivity two) throws Exception {
        // Every call adds one result, so chaining calls counts results for the rate prompt. The
        // step two returned is a new instance each time.
        StepThreeActivity three = AppFlow.pick(two, 0);
        assertTrue(three.getIntent().getBooleanExtra("isSuccessfullyDetected", false));
        click(three, R.string.back);
        return AppFlow.follow(three);
    }

    /** Settings' rate row, then the two given buttons of its dialog; what was started, or "nothing". */
    private static String rateThrough(SettingsActivity settings, int first, int second) {
        // The rate row opens the same dialog as the prompt. Both buttons are pressed before
        // checking that it closed and what it started.
        settings.findViewById(R.id.rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(first).performClick();
        rate.findViewById(second).performClick();
        assertFalse(rate.isShowing());
        Intent started = shadowOf(settings).getNextStartedActivity();
        return started == null ? "nothing" : describe(started);
    }

    /**
     * Only a showing dialog that contains love_it_btn counts as the rate prompt. An older closed
     * prompt, or another kind of dialog, gives null.
     */
    private static Dialog rateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.love_it_btn) != null ? d : null;
    }

    /**
     * True only when the latest dialog is showing and its msg_tv holds exactly the given text, so
     * waitFor can poll it until the message appears.
     */
    private static boolean messageShown(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null ? null : d.findViewById(R.id.msg_tv);
        return msg != null && d.isShowing() && message.contentEquals(msg.getText());
    }

    /** Action, data, target and text of an intent, unwrapping a chooser. */
    private static String describe(Intent intent) {
        // A chooser is replaced by its wrapped intent first. The parts are joined with spaces, and
        // an absent action, component or text prints as null through string concatenation.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + " " + android.net.Uri.decode(intent.getDataString()) + " " + intent.getComponent() + " " + intent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
