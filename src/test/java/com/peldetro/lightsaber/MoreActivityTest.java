/*
 * Follows the More button end to end. The intent MainActivity starts is checked and then used to
 * build MoreActivity, whose outgoing VIEW intent and finishing state are checked in turn.
 */
package com.peldetro.lightsaber;

import static com.peldetro.lightsaber.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void moreButtonOpensTheMakersAppsAndComesBack() {
        MainActivity main = launch().get();
        main.findViewById(R.id.button_more).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the test builds MoreActivity from that
        // intent itself.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started).setup().get();
        Intent page = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://more-apps.example", page.getDataString());
        // setup alone leaves the activity finishing, because onCreate ends with finish.
        assertTrue(more.isFinishing());
    }
}
