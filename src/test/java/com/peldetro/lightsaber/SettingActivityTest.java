/*
 * Tests SettingActivity alone and together with MainActivity. Switch changes carry over into a new
 * instance, and the easy, medium and hard switches act as a single choice. Back returns a result
 * that MainActivity applies once it is handed over, and the privacy button opens a web page.
 */
package com.peldetro.lightsaber;

import static com.peldetro.lightsaber.MainActivityTest.launch;
import static com.peldetro.lightsaber.MainActivityTest.toggle;
import static com.peldetro.lightsaber.MainActivityTest.vibrated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Switch switchOf(Activity activity, int id) {
        return (Switch) activity.findViewById(id);
    }

    @Test
    public void switchesAreSavedAtOnceAndLevelsAreExclusive() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // Easy is the level when nothing has been saved.
        assertTrue(switchOf(settings, R.id.switch_easy).isChecked());
        switchOf(settings, R.id.switch_flash).setChecked(true);
        switchOf(settings, R.id.switch_hit).setChecked(false);
        // Checking hard unchecks easy, and checking medium afterwards unchecks hard.
        switchOf(settings, R.id.switch_hard).setChecked(true);
        assertFalse(switchOf(settings, R.id.switch_easy).isChecked());
        switchOf(settings, R.id.switch_medium).setChecked(true);
        assertFalse(switchOf(settings, R.id.switch_hard).isChecked());
        // The activity is destroyed so that the next instance shows only what was stored.
        controller.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(switchOf(again, R.id.switch_flash).isChecked());
        assertFalse(switchOf(again, R.id.switch_hit).isChecked());
        // Vibrate and swing were never touched, so they show their default, which is on.
        assertTrue(switchOf(again, R.id.switch_vibrate).isChecked());
        assertTrue(switchOf(again, R.id.switch_swing).isChecked());
        assertTrue(switchOf(again, R.id.switch_medium).isChecked());
        assertFalse(switchOf(again, R.id.switch_easy).isChecked());
        assertFalse(switchOf(again, R.id.switch_hard).isChecked());
    }

    @Test
    public void backHandsTheSettingsToMainActivityWhichUsesThem() {
        // This is needed here because the MediaPlayer setup is a @Before of MainActivityTest only,
        // and lighting the saber starts sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity main = launch().get();
        main.findViewById(R.id.button_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SETTING, started.requestCode);
        // SettingActivity is built from the started intent, as a real start would deliver it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        switchOf(settings, R.id.switch_vibrate).setChecked(false);
        switchOf(settings, R.id.switch_flash).setChecked(true);
        // Back sets the result that is read on the next line.
        settings.onBackPressed();
        // Robolectric does not pass results between activities, so receiveResult hands this one to
        // MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        toggle(main);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.cam.getParameters().getFlashMode());
        // The torch being on and the absence of any vibration show that both changed switches took
        // effect.
        assertEquals(0, vibrated(main));
    }

    @Test
    public void privacyButtonOpensThePolicyPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_privacy).performClick();
        // The button hands a VIEW intent for the policy address to the system.
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://policy-page.example", page.getDataString());
    }
}
