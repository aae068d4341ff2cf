/*
 * Follows the hilt chooser. button_hilt starts HiltActivity for REQUEST_HILT, and the test builds
 * it from that intent, steps through the hilts and hands its result back to MainActivity by hand.
 * It then opens a new HiltActivity to check that the pick was kept.
 */
package com.peldetro.lightsaber;

import static com.peldetro.lightsaber.MainActivityTest.launch;
import static com.peldetro.lightsaber.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HiltActivityTest {

    @Test
    public void nextAndPreviousWrapAreSavedAndBackSwapsTheMainHilt() {
        MainActivity main = launch().get();
        main.findViewById(R.id.button_hilt).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_HILT, started.requestCode);
        HiltActivity hilts = Robolectric.buildActivity(HiltActivity.class, started.intent).setup().get();
        View next = hilts.findViewById(R.id.btn_next), previous = hilts.findViewById(R.id.btn_pre);
        // Hilt 9 is the pick when nothing has been saved.
        assertEquals(R.drawable.hilt_9, shown(hilts, R.id.hilt_select));
        // Three steps from 9 reach 12, the last hilt. The fourth step wraps to 1, and previous
        // from 1 wraps back to 12.
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(R.drawable.hilt_12, shown(hilts, R.id.hilt_select));
        next.performClick();
        assertEquals(R.drawable.hilt_1, shown(hilts, R.id.hilt_select));
        previous.performClick();
        assertEquals(R.drawable.hilt_12, shown(hilts, R.id.hilt_select));
        hilts.onBackPressed();
        // Robolectric does not route results between activities, so receiveResult delivers the
        // result of back to MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(hilts).getResultCode(), shadowOf(hilts).getResultIntent());
        assertEquals(R.drawable.s12, shown(main, R.id.saber_off));

        // This one is built without an intent, so hilt 12 here comes from what HiltActivity saved.
        HiltActivity again = Robolectric.buildActivity(HiltActivity.class).setup().get();
        assertEquals(R.drawable.hilt_12, shown(again, R.id.hilt_select));
    }
}
