/*
 * Checks the launcher's routing across two launches. The first launch shows the start guide, whose
 * next button turns into done, then opens step one, finishes the guide and clears isFirstTime in
 * the default preferences. The second launch goes straight to step one with isFirstCreated set. A
 * second test checks that back on the guide asks first, and that skip also opens step one.
 */
package app.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes to the start guide on a first run and to step one afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsGuideThenStepOneAndLaterRunsGoStraightToStepOne() throws Exception {
        Activity guide = AppFlow.launch();
        assertTrue(guide instanceof StartGuideActivity);
        AppFlow.screenshot(guide, "start-guide");

        // One tap on next changes its label to done, so the guide has two pages. The second tap
        // finishes the guide and starts step one.
        guide.findViewById(R.id.next_tv).performClick();
        assertEquals(guide.getString(R.string.done), ((android.widget.TextView) guide.findViewById(R.id.next_tv)).getText().toString());
        guide.findViewById(R.id.next_tv).performClick();
        StepOneActivity stepOne = AppFlow.follow(guide);
        assertTrue(guide.isFinishing());
        assertNotNull(((ImageView) stepOne.findViewById(R.id.car_img_view)).getDrawable());
        AppFlow.screenshot(stepOne, "step-one");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(stepOne).getBoolean("isFirstTime", true));

        // This launch runs in the same test, so it sees isFirstTime already false and skips the
        // guide.
        Activity second = AppFlow.launch();
        assertTrue(second instanceof StepOneActivity);
        assertTrue(second.getIntent().getBooleanExtra("isFirstCreated", false));
    }

    @Test
    public void skipOpensStepOneAndBackAsksBeforeLeaving() {
        StartGuideActivity guide = (StartGuideActivity) AppFlow.launch();
        guide.onBackPressed();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // No keeps the guide open. The following back and yes finish it.
        exit.findViewById(R.id.noBtn).performClick();
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertTrue(guide.isFinishing());

        // The guide shows again, because leaving through yes did not clear the first-run flag.
        StartGuideActivity again = (StartGuideActivity) AppFlow.launch();
        again.findViewById(R.id.skip_tv).performClick();
        assertTrue(AppFlow.follow(again) instanceof StepOneActivity);
        assertTrue(again.isFinishing());
    }
}
