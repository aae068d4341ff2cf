/*
 * Drives AppRater only through MainActivity launches and expects each launch() to count once. It
 * reads the results from ShadowDialog's list of shown dialogs and from the AppRater preferences
 * file. Time moves only through MainActivityTest.idle, and the tests rely on that to advance the
 * clock AppRater reads.
 */
package com.peldetro.lightsaber;

import static com.peldetro.lightsaber.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static void daysPass(int days) {
        MainActivityTest.idle(Duration.ofDays(days).toMillis());
    }

    /** A first launch, three days, then six more launches: the seventh is the first that may ask. */
    private static MainActivity launchOverThreeDays() {
        // Launch 1 stores FirstLaunch. After three days, launches 2 to 6 still fall short of
        // seven, and the returned seventh launch is the one that asks.
        launch();
        daysPass(3);
        for (int i = 0; i < 5; i++) {
            launch();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        return launch().get();
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs the work the click posted before the next launch.
        MainActivityTest.idle(0);
    }

    @Test
    public void asksOnlyWhenBothLaunchesAndDaysAreReached() {
        // Seven launches at one instant reach the count but not the three days.
        for (int i = 0; i < 7; i++) {
            launch();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Clears LaunchCount and FirstLaunch, so the next run starts again at launch 1.
        MainActivityTest.prefs("AppRater").edit().clear().commit();

        launchOverThreeDays();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateOpensTheStorePageAndNeverAsksAgain() {
        MainActivity activity = launchOverThreeDays();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.peldetro.lightsaber", store.getDataString());
        // DontShowAgain makes this launch return early, so the count of shown dialogs stays at 1.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsIt() {
        launchOverThreeDays();
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Later saved nothing, so launch 8 still passes both checks and asks again.
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_NEGATIVE);
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
