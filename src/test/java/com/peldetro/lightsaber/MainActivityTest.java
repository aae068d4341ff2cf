/*
 * Exercises MainActivity under Robolectric, where nothing moves unless a test drives it. Sounds
 * are read from the MediaPlayers that the @Before hook records, and motion is a single
 * accelerometer event sent by shake. Time advances only through idle on the main looper, so frame
 * swaps, dialog clicks and the closing animation happen only when a test idles. Settings reach the
 * activity in three ways: seeded into the MainActivity preferences, passed to onActivityResult, or
 * saved by one instance and read by the next. The helpers are static so that the other test
 * classes can reuse them.
 */
package com.peldetro.lightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds every player created during the test, from all activities and including released ones.
     * Tests clear it after lighting so that playing() shows only what comes next.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void playSounds() {
        // Every source gets a 100 ms media with no preparation delay, so the app's raw sounds can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * The argument is a preferences file name: MainActivity for the saber's settings, or AppRater
     * for the rater's counters.
     */
    static SharedPreferences prefs(String activity) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(activity, Context.MODE_PRIVATE);
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible.
     */
    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static int shown(Activity activity, int id) {
        // Returns the R.drawable id the drawable was made from, so the asserts compare resource
        // ids rather than images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static long vibrated(Activity activity) {
        // Returns the length in ms of the latest vibration, or 0 when the activity never vibrated.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    static void idle(long millis) {
        // Advances the looper clock and runs the tasks that are due by then; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void toggle(Activity activity) {
        // Each click flips the saber: the first click lights it and the next puts it out.
        activity.findViewById(R.id.saber_swtich).performClick();
    }

    /** Raw resources of the sounds playing now. */
    private List<Integer> playing() {
        List<Integer> sounds = new ArrayList<>();
        for (MediaPlayer player : players) {
            // Only STARTED players count, so stopped, paused or finished sounds drop out.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                sounds.add(shadowOf(player).getSourceResId());
            }
        }
        return sounds;
    }

    /** One accelerometer event that lifts the filtered acceleration of a resting saber by accel. */
    private static void shake(Activity activity, float accel) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The event reaches only the listeners registered at that moment, so an activity that is
        // paused or destroyed hears nothing.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + accel}).build());
    }

    private static void chooseColour(Activity activity, int item) {
        activity.findViewById(R.id.button_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 gives blue and item 2 gives green, as the asserts below expect.
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void opensWithTheStoredHiltAndColourAndTheBladeHidden() {
        prefs("MainActivity").edit().putInt("Hilt", 3).putString("Color", "Blue")
                .putInt("SaberColor1", R.drawable.s3_blue_1).putInt("SaberColor2", R.drawable.s3_blue_2).commit();
        // The frames are seeded along with Hilt and Color, and the activity must show exactly
        // those ids.
        MainActivity activity = launch().get();
        assertEquals(R.drawable.s3, shown(activity, R.id.saber_off));
        assertEquals(R.drawable.s3_blue_1, shown(activity, R.id.saber_on1));
        assertEquals(R.drawable.s3_blue_2, shown(activity, R.id.saber_on2));
        assertEquals(View.GONE, activity.findViewById(R.id.saber_on1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saber_on2).getVisibility());
        // The stub InterstitialAd fills as soon as loadAd is called, so it is ready right after
        // launch.
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void lightsWithSoundFramesVibrationAndTorchThenPutsOut() {
        prefs("MainActivity").edit().putBoolean("FlashState", true).commit();
        MainActivity activity = launch().get();
        View frame1 = activity.findViewById(R.id.saber_on1), frame2 = activity.findViewById(R.id.saber_on2);
        toggle(activity);
        // Lighting starts saber_on and then the hum, saber_idle, which is the second player made
        // and the one that loops.
        assertEquals(Arrays.asList(R.raw.saber_on, R.raw.saber_idle), playing());
        assertTrue(players.get(1).isLooping());
        assertEquals(400, vibrated(activity));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.cam.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, frame1.getVisibility());
        assertEquals(View.GONE, frame2.getVisibility());
        // The lit blade swaps frames every 90 ms: frame 1 at 0 ms, frame 2 at 90 ms, and frame 1
        // again at 180 ms.
        idle(90);
        assertEquals(View.GONE, frame1.getVisibility());
        assertEquals(View.VISIBLE, frame2.getVisibility());
        idle(90);
        assertEquals(View.VISIBLE, frame1.getVisibility());

        toggle(activity);
        // Only saber_off is playing, so the hum has stopped.
        assertEquals(Collections.singletonList(R.raw.saber_off), playing());
        assertEquals(200, vibrated(activity));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.cam.getParameters().getFlashMode());
        // Two frame periods after the saber is put out, both frames are hidden, so the swapping
        // has stopped.
        idle(180);
        assertEquals(View.GONE, frame1.getVisibility());
        assertEquals(View.GONE, frame2.getVisibility());
    }

    @Test
    public void motionIsHeardOnlyWhileLit() {
        ActivityController<MainActivity> dark = launch();
        // 23 is the strongest shake used, and on a dark saber it plays nothing.
        shake(dark.get(), 23);
        assertTrue(playing().isEmpty());
        // The first activity is taken down so that its listener is gone before the next activity
        // is shaken.
        dark.pause().stop().destroy();

        MainActivity activity = launch().get();
        toggle(activity);
        // Drops the on and hum players, so playing() lists only what the shake starts.
        players.clear();
        shake(activity, 23);
        assertEquals(Collections.singletonList(R.raw.saber_clash), playing());
        assertEquals(300, vibrated(activity));
    }

    /** The sound that one event of accel plays on a lit saber started with these settings, or 0. */
    private int soundFor(float accel, float sensitive, boolean swing, boolean hit) {
        // The settings are stored before launch, so the new activity reads them as it starts.
        prefs("MainActivity").edit().putFloat("Sensitive", sensitive).putBoolean("Swing", swing).putBoolean("Hit", hit).commit();
        ActivityController<MainActivity> controller = launch();
        toggle(controller.get());
        players.clear();
        shake(controller.get(), accel);
        List<Integer> sounds = playing();
        // The activity is torn down so that the next call's shake reaches only its own activity.
        controller.pause().stop().destroy();
        assertTrue(sounds.size() <= 1);
        return sounds.isEmpty() ? 0 : sounds.get(0);
    }

    @Test
    public void motionTiersGoByStrengthShiftedBySensitivityAndFallThroughWhenOff() {
        // With sensitivity 2 and both flags on, the tiers from strong to weak are clash, hit3,
        // spin, hit1, swing, hit2 and slow, and an accel of 1.5 plays nothing.
        assertEquals(R.raw.saber_clash, soundFor(23, 2, true, true));
        assertEquals(R.raw.saber_hit3, soundFor(17, 2, true, true));
        assertEquals(R.raw.saber_spin, soundFor(15, 2, true, true));
        assertEquals(R.raw.saber_hit1, soundFor(12, 2, true, true));
        assertEquals(R.raw.saber_swing, soundFor(10, 2, true, true));
        assertEquals(R.raw.saber_hit2, soundFor(8, 2, true, true));
        assertEquals(R.raw.saber_slow, soundFor(3, 2, true, true));
        assertEquals(0, soundFor(1.5f, 2, true, true));
        // Hard sensitivity lifts every tier but the slow one by 12.
        assertEquals(R.raw.saber_hit1, soundFor(23, 12, true, true));
        assertEquals(R.raw.saber_slow, soundFor(3, 12, true, true));
        // A tier whose flag is off falls through to the next.
        assertEquals(R.raw.saber_spin, soundFor(23, 2, true, false));
        assertEquals(R.raw.saber_hit1, soundFor(15, 2, false, true));
        assertEquals(R.raw.saber_slow, soundFor(23, 2, false, false));
    }

    @Test
    public void colourDialogAppliesTheCheckedColourToTheCurrentHilt() {
        prefs("MainActivity").edit().putInt("Hilt", 5).commit();
        MainActivity activity = launch().get();
        chooseColour(activity, 0);
        toggle(activity);
        assertEquals(R.drawable.s5_blue_1, shown(activity, R.id.saber_on1));

        activity.findViewById(R.id.button_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog reopens with the applied colour checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Back, without OK, still applies the checked colour, on the next frame of the lit blade.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.cancel();
        // At 90 ms the blade shows frame 2, now taken from green for hilt 5.
        idle(90);
        assertEquals(R.drawable.s5_green_2, shown(activity, R.id.saber_on2));
    }

    @Test
    public void leavingShowsTheInterstitialOrGoesStraightToBeforeClose() {
        MainActivity activity = launch().get();
        // The stub ad was loaded at launch, so back shows it and the stub closes it at once. The
        // asserts then expect BeforeClose to start with CloseApp set.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeforeClose.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("CloseApp", false));
        assertTrue(activity.isFinishing());

        MainActivity withoutAd = launch().get();
        // This InterstitialAd was never loaded, so back skips the ad and starts BeforeClose
        // without the CloseApp extra.
        withoutAd.mInterstitialAd = new InterstitialAd(withoutAd);
        withoutAd.onBackPressed();
        next = shadowOf(withoutAd).getNextStartedActivity();
        assertEquals(BeforeClose.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("CloseApp"));
        assertTrue(withoutAd.isFinishing());

        // Animation frames then wait for the clock, so the shrink takes its time.
        ShadowChoreographer.setPaused(true);
        BeforeClose close = Robolectric.buildActivity(BeforeClose.class, next).setup().get();
        View logo = close.findViewById(R.id.logoOnClose);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // At 1.5 s the logo is still shown and the activity is still open. The 30 frames of 16 ms
        // that follow, 480 ms in all, shrink the logo to scale 0 and finish the activity.
        idle(1500);
        assertFalse(close.isFinishing());
        for (int frame = 0; frame < 30; frame++) {
            idle(16);
        }
        assertEquals(0f, logo.getScaleX(), 0f);
        assertTrue(close.isFinishing());
    }

    @Test
    public void colourHiltSensitivityFlashAndVibrateComeBackOnTheNextStart() {
        ActivityController<MainActivity> first = launch();
        // These are settings in the form MainActivity receives them from SettingActivity: vibrate
        // off, flash on and sensitivity 12.
        first.get().onActivityResult(MainActivity.REQUEST_SETTING, Activity.RESULT_OK,
                new Intent().putExtra("VIBRATE", false).putExtra("FLASH", true).putExtra("SENSITIVE", 12f));
        first.get().onActivityResult(MainActivity.REQUEST_HILT, Activity.RESULT_OK, new Intent().putExtra("Hilt", 5));
        chooseColour(first.get(), 2);
        // The activity is destroyed so that the next launch has to read the choices back from
        // storage.
        first.pause().stop().destroy();

        MainActivity activity = launch().get();
        assertEquals(R.drawable.s5, shown(activity, R.id.saber_off));
        assertEquals(R.drawable.s5_green_1, shown(activity, R.id.saber_on1));
        toggle(activity);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.cam.getParameters().getFlashMode());
        assertEquals(0, vibrated(activity));
        players.clear();
        shake(activity, 23);
        // The shake gives hit1 here, as 23 does with sensitivity 12 in soundFor.
        assertEquals(Collections.singletonList(R.raw.saber_hit1), playing());
    }

    @Test
    public void hitTurnedOffInSettingsStaysOffAfterARestart() {
        ActivityController<MainActivity> first = launch();
        // SettingActivity is built on its own, and its result is handed to the first activity by
        // hand.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switch_hit)).setChecked(false);
        settings.onBackPressed();
        first.get().onActivityResult(MainActivity.REQUEST_SETTING, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        // The first activity is only paused and stopped, not destroyed, before the new launch
        // reads the settings back.
        first.pause().stop();

        MainActivity activity = launch().get();
        toggle(activity);
        players.clear();
        shake(activity, 23);
        // With Hit off, the shake of 23 falls through to spin.
        assertEquals(Collections.singletonList(R.raw.saber_spin), playing());
    }

    @Test
    public void leavingTheFrontStopsSoundsMotionAndCameraAndReturningBringsHumAndTorchBack() {
        prefs("MainActivity").edit().putBoolean("FlashState", true).commit();
        ActivityController<MainActivity> controller = launch();
        toggle(controller.get());
        // This camera is kept so the test can check that it is released on pause.
        Camera camera = controller.get().cam;
        controller.pause();
        // Pausing stops every sound and releases the camera, and a shake is no longer heard
        // afterwards.
        assertTrue(playing().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
        shake(controller.get(), 23);
        assertTrue(playing().isEmpty());

        controller.stop().restart().resume();
        // Returning brings back the looping hum alone, without saber_on, and turns the torch on
        // again.
        assertEquals(Collections.singletonList(R.raw.saber_idle), playing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, controller.get().cam.getParameters().getFlashMode());
        shake(controller.get(), 23);
        // The check uses contains because the hum is still playing next to the clash.
        assertTrue(playing().contains(R.raw.saber_clash));
    }

    @Test
    public void activityResultsCountOnlyWithTheirCodeOkAndData() {
        MainActivity activity = launch().get();
        Intent hilt = new Intent().putExtra("Hilt", 5);
        // These calls are, in order: a wrong result code, missing data, an unknown request code,
        // the settings code carrying only a Hilt extra, and a cancelled settings result. None of
        // them changes what the asserts check.
        activity.onActivityResult(MainActivity.REQUEST_HILT, Activity.RESULT_CANCELED, hilt);
        activity.onActivityResult(MainActivity.REQUEST_HILT, Activity.RESULT_OK, null);
        activity.onActivityResult(0, Activity.RESULT_OK, hilt);
        activity.onActivityResult(MainActivity.REQUEST_SETTING, Activity.RESULT_OK, hilt);
        activity.onActivityResult(MainActivity.REQUEST_SETTING, Activity.RESULT_CANCELED, new Intent().putExtra("FLASH", true));
        // The saber still has the default hilt 9, no camera was opened, and lighting gives the
        // default 400 ms vibration.
        assertEquals(R.drawable.s9, shown(activity, R.id.saber_off));
        toggle(activity);
        assertNull(activity.cam);
        assertEquals(400, vibrated(activity));
    }
}
