/*
 * Runs a one-screen lightsaber toy: a button lights or douses a two-frame blade image, plays a
 * looping hum with on and off sounds, vibrates, and can drive the camera torch. While the blade is
 * lit, accelerometer events pick a swing or hit sound by how sharply the phone moves. State lives
 * in fields shared by the click handlers, a CountDownTimer chain that alternates the frames, and
 * the sensor listener, and isSwitch gates all three. Colour and hilt choices map through
 * _checkHilt to a pair of frame drawables, and the settings and hilt screens report back through
 * onActivityResult. Preferences are read once in onCreate and written by _stopAllfunction, which
 * onPause, onStop and onDestroy call before releasing the camera.
 */
package com.peldetro.lightsaber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The click handlers, timer callbacks, sensor listener and lifecycle methods all share the
 * instance fields and all run on the main thread. isSwitch is the flag the frame loop and the
 * motion sounds check before they do anything.
 */
public class MainActivity extends AppCompatActivity {
/**
 * Each player field holds at most one live MediaPlayer for its sound. Its _stop helper stops,
 * releases and nulls it, and the null check makes repeated stops harmless, which matters because
 * onPause, onStop and onDestroy each run _stopAllfunction.
 */
private MediaPlayer saberOn;
private MediaPlayer saberOff;
private MediaPlayer saberIdle;
private MediaPlayer saberSlow;
private MediaPlayer saberSwing;
private MediaPlayer saberSpin;
private MediaPlayer saberClash;
private MediaPlayer saberHit1;
private MediaPlayer saberHit2;
private MediaPlayer saberHit3;
/**
 * True while the blade is lit. The frame steps, the sensor sounds and onResume all read it, and it
 * is never persisted, so a new activity instance starts unlit.
 */
boolean isSwitch=false;
/**
 * These four flags come from preferences in onCreate, can be replaced by the settings result, and
 * are written back by _stopAllfunction. isFlash enables the torch, isHit gates the clash and the
 * three hit sounds, isSwing gates spin and swing, and isVibrate gates every vibration.
 */
boolean isFlash=false;
boolean isVibrate=true;
boolean isSwing=true;
boolean isHit=true;
private Vibrator vibrate;
/**
 * saber_1 and saber_2 show the two alternating blade frames and are hidden while off. saber_off
 * shows the hilt, and only its image changes here, never its visibility.
 */
ImageView saber_1,saber_2,saber_off;
ImageButton btn_color,btn_more,btn_setting,btn_hilt;
Button btn_switch;
/**
 * Only the latest step is kept. That is enough to cancel the chain, because each step starts the
 * next one only from its own onFinish.
 */
CountDownTimer frameTimer;
/**
 * cam is opened by saberFlashOn and stays open while the torch is used. saberFlashOff only changes
 * the flash mode, and onPause, onStop and onDestroy release and null the camera. parameters is the
 * object read from that camera and is reused to switch the mode.
 */
Camera cam;
Camera.Parameters parameters;
/**
 * Loaded once in onCreate and shown only from onBackPressed. Closing it leads on to BeforeClose
 * and finishes this activity.
 */
InterstitialAd mInterstitialAd;
/**
 * Holds a decaying running sum of the changes in acceleration magnitude, updated on each sensor
 * event and compared against the thresholds in onSensorChanged.
 */
private float mAccel; // acceleration apart from gravity
private float mAccelCurrent; // current acceleration including gravity
private float mAccelLast; // last acceleration including gravity
/**
 * Offset added to every motion threshold except the slow one, so a larger value needs a harder
 * movement. It defaults to 2.0 and is replaced from preferences and from the settings result.
 */
private float sensitive=2.0f;
private SensorManager mSensorManager;
/**
 * Drawable ids of the two blade frames. The defaults are the pair _s9 picks for Red, which matches
 * the default colour and hilt, so the fallbacks agree before any preference exists.
 */
private int saberColor1=R.drawable.s9_red_1;
private int saberColor2=R.drawable.s9_red_2;
/**
 * Holds one of the seven English names tested by itemColorCheck and the _sN switches, not the
 * localised label shown in the dialog. hilt is expected in 1..12, and other values fall back to
 * the hilt 9 drawings.
 */
private String color="Red";
private int hilt=9;
/**
 * Request codes that let onActivityResult tell the settings result apart from the hilt result.
 */
public static final int REQUEST_SETTING=1208;
public static final int REQUEST_HILT=2207;

/**
 * getPreferences gives a file private to this activity. The keys read in onCreate must match those
 * written in _stopAllfunction, and the editor is created once and reused for every save.
 */
private SharedPreferences sharedPref;
private SharedPreferences.Editor editer;
/**
 * Builds the screen in a fixed order: ads, stored settings, views, sensor, then click handlers.
 * Preferences must be read before the views are drawn so that the stored hilt and colour are what
 * appear.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    AppRater.app_launched(this);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    // Closing the interstitial is the exit path when the back key showed it: BeforeClose starts
    // with CloseApp set, and this activity finishes.
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            Intent i = new Intent(MainActivity.this, BeforeClose.class);
            i.putExtra("CloseApp",true);
            startActivity(i);
            finish();
        }
    });
    // One interstitial is requested per activity instance, and nothing here reloads it after it is
    // shown.
    requestNewInterstitial();
// Each read falls back to the field's current value or a literal, so a first launch gets red, hilt
// 9, sensitivity 2.0, flash off, and vibration, swing and hit on.
sharedPref=  getPreferences(Context.MODE_PRIVATE);
    editer=sharedPref.edit();
    saberColor1 = sharedPref.getInt("SaberColor1", saberColor1);
    saberColor2 = sharedPref.getInt("SaberColor2", saberColor2);
    color = sharedPref.getString("Color", color);
    hilt = sharedPref.getInt("Hilt", hilt);
    sensitive=sharedPref.getFloat("Sensitive", sensitive);
    isFlash= sharedPref.getBoolean("FlashState", false);
    isVibrate= sharedPref.getBoolean("VibrateState", true);
    isSwing= sharedPref.getBoolean("Swing", true);
    isHit= sharedPref.getBoolean("Hit", true);
    vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    saber_off = (ImageView) findViewById(R.id.saber_off);
    // Needs saber_off from the line above and hilt already loaded from preferences.
    _saberOffHilt();
    saber_1 = (ImageView) findViewById(R.id.saber_on1);
    saber_2 = (ImageView) findViewById(R.id.saber_on2);
    // Puts the stored frames in place; saberOn and saberOn2 set them again on every step anyway.
    saber_1.setImageResource(saberColor1);
    saber_2.setImageResource(saberColor2);
    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    mSensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
    // The listener is registered here and again in onResume, and removed in onPause.
    mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
    mAccel = 0.00f;
    // Seeding both readings with standard gravity gives a phone at rest a delta near zero on the
    // first event, instead of a jump of about 9.8 into the filter.
    mAccelCurrent = SensorManager.GRAVITY_EARTH;
    mAccelLast = SensorManager.GRAVITY_EARTH;
    btn_switch = (Button)findViewById(R.id.saber_swtich);
    btn_switch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning on sets the flag before calling saberOn, because saberOn shows a frame and
            // starts the timer only while isSwitch is true. The on sound and the looping hum then
            // start together.
            if(!isSwitch){
                isSwitch=true;
                saberOn(saberColor1);
                _playSaberOn(R.raw.saber_on);
                _playIdle(R.raw.saber_idle);
                // A 400 ms pulse on lighting, against 200 ms on dousing.
                if(isVibrate){vibrate.vibrate(400);}
                if(isFlash && isSwitch){saberFlashOn();}
            }else{
                // The pending frame step is cancelled and isSwitch cleared, so the loop ends here.
                // Otherwise that step would make the blade visible again after saberOff hides it,
                // or keep a second loop running if the saber is lit again within 90 ms.
                isSwitch=false;
                if(frameTimer!=null){frameTimer.cancel();}
                _playSaberOff(R.raw.saber_off);
                 _stopIdel();
                // saberOff also turns the torch off when flash is enabled; the camera itself stays
                // open until a lifecycle method releases it.
                saberOff();
                if(isVibrate){vibrate.vibrate(200);}
            }
        }
    });

        // The labels come from string resources, but their order is what matters: indexes 0 to 6
        // must line up with the cases below and with itemColorCheck.
        final String[] items = {getString(R.string.color_blue),getString(R.string.color_cyan),getString(R.string.color_green),
                                getString(R.string.color_yellow),getString(R.string.color_red),getString(R.string.color_magenta),
                                getString(R.string.color_white)};
    btn_color = (ImageButton)findViewById(R.id.button_color);
    btn_color.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap builds a new single-choice dialog with the current colour preselected.
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.color_choosen))
                    .setSingleChoiceItems(items, itemColorCheck(), null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alert = (AlertDialog)dialog;
                            ListView lv = alert.getListView();
                            // Any position outside 0..6, including the value for no checked row,
                            // lands in the default branch and gives Red.
                            int selectedItem = lv.getCheckedItemPosition();
                            switch (selectedItem){
                                case 0:
                                    color="Blue";
                                    // _checkHilt only updates saberColor1 and saberColor2. A lit
                                    // blade shows the new colour from its next 90 ms frame step,
                                    // because each step reads these fields.
                                    _checkHilt();
                                    break;
                                case 1:
                                    color="Cyan";
                                    _checkHilt();
                                    break;
                                case 2:color="Green";
                                    _checkHilt();
                                    break;
                                case 3:
                                    color="Yellow";
                                    _checkHilt();
                                    break;
                                case 4:
                                    color="Red";
                                    _checkHilt();
                                    break;
                                case 5:
                                    color="Magenta";
                                    _checkHilt();
                                    break;
                                case 6:
                                    color="White";
                                    _checkHilt();
                                    break;
                                default:
                                    color="Red";
                                    _checkHilt();
                                    break;
                            }

                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AlertDialog alert = (AlertDialog)dialog;
                            ListView lv = alert.getListView();
                            int selectedItem = lv.getCheckedItemPosition();
                            switch (selectedItem){
                                case 0:
                                    color="Blue";
                                    _checkHilt();
                                    break;
                                case 1:
                                    color="Cyan";
                                    _checkHilt();
                                    break;
                                case 2:
                                    color="Green";
                                    _checkHilt();
                                    break;
                                case 3:
                                    color="Yellow";
                                    _checkHilt();
                                    break;
                                case 4:
                                    color="Red";
                                    _checkHilt();
                                    break;
                                case 5:
                                    color="Magenta";
                                    _checkHilt();
                                    break;
                                case 6:color="White";
                                    _checkHilt();
                                    break;
                                default:
                                    color="Red";
                                    _checkHilt();
                                    break;
                            }
                        }
                    })
                    .show();

        }
    });
    // Started without expecting a result. Leaving for it runs onPause, which saves the settings
    // and stops all sounds.
    btn_more = (ImageButton)findViewById(R.id.button_more);
    btn_more.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(MainActivity.this,MoreActivity.class);
            startActivity(i);
        }
    });
    // Started for a result, so the returned flags and sensitivity reach onActivityResult under
    // REQUEST_SETTING.
    btn_setting = (ImageButton)findViewById(R.id.button_setting);
    btn_setting.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MainActivity.this,SettingActivity.class);
            startActivityForResult(i,REQUEST_SETTING);
        }
    });
    // The chosen hilt number comes back through onActivityResult under REQUEST_HILT.
    btn_hilt = (ImageButton)findViewById(R.id.button_hilt);
    btn_hilt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MainActivity.this,HiltActivity.class);
            startActivityForResult(i,REQUEST_HILT);
        }
    });
}

    /**
     * Builds a default request and starts loading; isLoaded in onBackPressed stays false until the
     * load completes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Back shows the interstitial if it is ready and leaves the exit to its onAdClosed. Otherwise
     * it goes straight to BeforeClose, without the CloseApp extra, and finishes.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent i = new Intent(MainActivity.this,BeforeClose.class);
            startActivity(i);
            finish();
            super.onBackPressed();
        }
    }

/**
 * Maps the stored colour name to its row in the dialog list; for example, Cyan gives 1. The index
 * order must follow the items array in onCreate.
 */
private int itemColorCheck(){
    // Starts at 4, which is Red, so an unknown name preselects the same colour the dialog falls
    // back to.
    int i=4;
    if("Blue".equals(color)){i=0;}
    else if("Cyan".equals(color)){i=1;}
    else if("Green".equals(color)){i=2;}
    else if("Yellow".equals(color)){i=3;}
    else if("Red".equals(color)){i=4;}
    else if("Magenta".equals(color)){i=5;}
    else if("White".equals(color)){i=6;}
    return i;
}

    /**
     * The seven one-shot motion sounds share this pattern: stop and release the previous player
     * for the same sound, then create and start a new one. A sound triggered again while still
     * playing restarts from the top instead of layering, while different sounds can overlap.
     */
    private void _saberSlow(int resSound) {
        _stopSaberSlow();
        saberSlow = MediaPlayer.create(getApplicationContext(), resSound);
        saberSlow.start();
    }
    /**
     * Nulling the field after release makes the next play create a fresh player and makes a
     * repeated stop do nothing.
     */
    private void _stopSaberSlow() {
        if (saberSlow!= null) {
            saberSlow.stop();
            saberSlow.release();
            saberSlow = null;
        }

    }
    /**
     * Hit 1 is the middle of the three hit levels in onSensorChanged, between hit 2 and hit 3.
     */
    private void _saberHit1(int resSound) {
        _stopSaberHit1();
        saberHit1 = MediaPlayer.create(getApplicationContext(), resSound);
        saberHit1.start();
    }
    private void _stopSaberHit1() {
        if (saberHit1!= null) {
            saberHit1.stop();
            saberHit1.release();
            saberHit1 = null;
        }

    }
    /**
     * Hit 2 answers the weakest hit threshold, 5.5 plus sensitive.
     */
    private void _saberHit2(int resSound) {
        _stopSaberHit2();
        saberHit2 = MediaPlayer.create(getApplicationContext(), resSound);
        saberHit2.start();
    }
    private void _stopSaberHit2() {
        if (saberHit2!= null) {
            saberHit2.stop();
            saberHit2.release();
            saberHit2 = null;
        }

    }
    /**
     * Hit 3 answers the strongest hit threshold below a clash, 14 plus sensitive.
     */
    private void _saberHit3(int resSound) {
        _stopSaberHit3();
        saberHit3 = MediaPlayer.create(getApplicationContext(), resSound);
        saberHit3.start();
    }
    private void _stopSaberHit3() {
        if (saberHit3!= null) {
            saberHit3.stop();
            saberHit3.release();
            saberHit3 = null;
        }

    }
    /**
     * Spin sits between hit 1 and hit 3 in the threshold chain and is gated by isSwing.
     */
    private void _saberSpin(int resSound) {
        _stopSaberSpin();
        saberSpin = MediaPlayer.create(getApplicationContext(), resSound);
        saberSpin.start();
    }
    private void _stopSaberSpin() {
        if (saberSpin!= null) {
            saberSpin.stop();
            saberSpin.release();
            saberSpin = null;
        }

    }
    /**
     * Swing, at 7.5 plus sensitive, is the lighter of the two isSwing sounds.
     */
    private void _saberSwing(int resSound) {
        _stopSaberSwing();
        saberSwing = MediaPlayer.create(getApplicationContext(), resSound);
        saberSwing.start();
    }
    private void _stopSaberSwing() {
        if (saberSwing!= null) {
            saberSwing.stop();
            saberSwing.release();
            saberSwing = null;
        }

    }
    /**
     * Clash is the top of the chain, above 20 plus sensitive, and gets the longest vibration.
     */
    private void _saberClash(int resSound) {
        _stopSaberClash();
        saberClash = MediaPlayer.create(getApplicationContext(), resSound);
        saberClash.start();
    }
    private void _stopSaberClash() {
        if (saberClash!= null) {
            saberClash.stop();
            saberClash.release();
            saberClash = null;
        }

    }

    /**
     * Starting the off sound first cuts whatever remains of the on sound, so a quick off does not
     * play over the ignition.
     */
    private void _playSaberOff(int resSound) {
_stopSaberOn();
        saberOff = MediaPlayer.create(getApplicationContext(), resSound);
        saberOff.start();
    }
    /**
     * Mirror of _playSaberOff: any off sound still playing is cut before the on sound starts.
     */
    private void _playSaberOn(int resSound) {
        _stopSaberOff();
        saberOn = MediaPlayer.create(getApplicationContext(), resSound);
        saberOn.start();
    }

/**
 * The hum loops until _stopIdel. Stopping first keeps a single hum even when this is called while
 * one is already held.
 */
private void _playIdle(int resSound){
    _stopIdel();
    saberIdle=MediaPlayer.create(getApplicationContext(), resSound);
    saberIdle.setLooping(true);
    saberIdle.start();
}
    /**
     * Called on switch-off, from _stopAllfunction, and before the hum is replayed in onResume.
     */
    private void _stopIdel() {
        if (saberIdle != null) {
            saberIdle.stop();
            saberIdle.release();
            saberIdle = null;
        }

    }
private void _stopSaberOn(){
    if (saberOn != null) {
        saberOn.stop();
        saberOn.release();
        saberOn = null;
    }

}
    private void _stopSaberOff(){
        if (saberOff != null) {
            saberOff.stop();
            saberOff.release();
            saberOff = null;
        }

    }

/**
 * Opens the camera only when flash is enabled, then sets torch mode on whatever camera is held. A
 * failed open is caught and printed and leaves cam unchanged, so the torch step is skipped while
 * cam stays null.
 */
private void saberFlashOn(){
        try {
if(isFlash){
    try{
        cam = Camera.open();
        parameters = cam.getParameters();
    }catch (RuntimeException e) {
        e.printStackTrace();
    }


}
            if(cam!=null){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(parameters);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }

}
    /**
     * Only switches the held camera's flash mode off; the camera stays open until onPause, onStop
     * or onDestroy releases it.
     */
    private void saberFlashOff(){
        try {



            if(cam!=null){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(parameters);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }

    }


// saberOn and saberOn2 alternate the two blade frames every 90 ms while the saber is on
private void saberOn(int color){
    // Callers always pass the current saberColor1, so a colour change made between steps shows
    // here.
    saber_1.setImageResource(color);
    if(isSwitch){
        saber_1.setVisibility(View.VISIBLE);
        saber_2.setVisibility(View.GONE);
       // The interval (1000) is longer than the duration (90), so onTick never fires and only
       // onFinish matters. onFinish hands over to saberOn2, which hands back here. Switching off
       // cancels the pending step, which ends the loop.
       frameTimer=new CountDownTimer(90,1000){

           @Override
           public void onTick(long millisUntilFinished) {

           }

           @Override
           public void onFinish() {
                saberOn2(saberColor2);
           }
       }.start();
    }
}
/**
 * Second half of the loop: shows saber_2 with the second frame, then hands back to saberOn after
 * 90 ms. A full cycle of two frames takes about 180 ms.
 */
private void saberOn2(int color){
    saber_2.setImageResource(color);
    if(isSwitch){
        saber_1.setVisibility(View.GONE);
        saber_2.setVisibility(View.VISIBLE);

        // The same one-shot timer as in saberOn. It replaces frameTimer, so the switch-off handler
        // cancels this step when it is the pending one.
        frameTimer=new CountDownTimer(90,1000){

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
               saberOn(saberColor1);
            }
        }.start();
    }
}
/**
 * Hides both frames and turns the torch off when flash is enabled. It leaves isSwitch and the
 * timer alone; the switch handler deals with those before calling it.
 */
private void saberOff(){
    if(isFlash) {saberFlashOff();}
    saber_1.setVisibility(View.GONE);
    saber_2.setVisibility(View.GONE);
}
    /**
     * The same cleanup as onPause and onStop; the null checks make the repeat harmless.
     */
    @Override
    protected void onDestroy() {
        _stopAllfunction();
        if(cam!=null){
            cam.release();
            cam=null;
        }
        super.onDestroy();
    }

    /**
     * _stopAllfunction runs before the camera is released because it turns the torch off through
     * that camera.
     */
    @Override
    protected void onPause() {
        // Motion stops being tracked while paused; onResume registers the listener again.
        mSensorManager.unregisterListener(mSensorListener);
        _stopAllfunction();
        if(cam!=null){
            cam.release();
            cam=null;
        }

        super.onPause();
    }

    /**
     * Repeats the onPause cleanup; if onPause already ran, the players and cam are null and only
     * the preferences are written again.
     */
    @Override
    protected void onStop() {
        _stopAllfunction();
        if(cam!=null){
            cam.release();
            cam=null;
        }
        super.onStop();
    }

    /**
     * Writes the settings first, then stops every sound and hides the blade. commit() writes
     * synchronously, so the values are stored before the callback returns. isSwitch is left as it
     * is, which lets onResume bring back the hum and the flash.
     */
    private void _stopAllfunction() {
        // These keys must match the reads in onCreate exactly.
        editer.putFloat("Sensitive",sensitive);
        editer.putInt("SaberColor1",saberColor1);
        editer.putInt("SaberColor2",saberColor2);
        editer.putString("Color",color);
        editer.putInt("Hilt", hilt);
        editer.putBoolean("FlashState",isFlash);
        editer.putBoolean("VibrateState",isVibrate);
        editer.putBoolean("Swing",isSwing);
        editer.putBoolean("Hit",isHit);
        editer.commit();
        _stopSaberOff();
        _stopSaberOn();
        _stopIdel();
        _stopSaberSlow();
        _stopSaberSpin();
        _stopSaberSwing();
        _stopSaberClash();
        _stopSaberHit1();
        _stopSaberHit2();
        _stopSaberHit3();
        // Runs last and hides the frames; the torch is switched off while the caller still holds
        // the camera.
        saberOff();
    }

    /**
     * On a first start isSwitch is false, so only the listener registration runs. After a pause
     * with the blade lit, the hum is restored before the listener is registered again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the idle player and the camera. A saber that is still on gets its hum
        // back here, and its torch too if isFlash is set.
        if(isSwitch){
            _stopIdel();
            _playIdle(R.raw.saber_idle);
            saberFlashOn();
        }
        mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Results apply only for RESULT_OK with data; anything else leaves every field unchanged.
     * Nothing is saved here, and the new values reach preferences on the next _stopAllfunction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_SETTING&&resultCode==RESULT_OK&&data!=null){
            // Each extra defaults to the current value, so an extra the settings screen leaves out
            // keeps its setting.
            isVibrate= data.getBooleanExtra("VIBRATE",isVibrate);
            isFlash=data.getBooleanExtra("FLASH",isFlash);
            sensitive=data.getFloatExtra("SENSITIVE",sensitive);
            isSwing=data.getBooleanExtra("SWING",isSwing);
            isHit=data.getBooleanExtra("HIT",isHit);
        }else if(requestCode==REQUEST_HILT&&resultCode==RESULT_OK&&data!=null){
            hilt=data.getIntExtra("Hilt",hilt);
        // Both views of the hilt change: _checkHilt recomputes the blade frames for the new hilt
        // and current colour, and _saberOffHilt redraws the hilt image.
        _checkHilt();
        _saberOffHilt();
        }
    }

    /**
     * Maps hilt numbers 1 to 12 to their hilt drawing. Any other number shows hilt 9, the same
     * fallback _checkHilt uses, so the hilt image and the blade stay consistent.
     */
    private void _saberOffHilt() {
        switch (hilt){
            case 1:saber_off.setImageResource(R.drawable.s1);break;
            case 2:saber_off.setImageResource(R.drawable.s2);break;
            case 3:saber_off.setImageResource(R.drawable.s3);break;
            case 4:saber_off.setImageResource(R.drawable.s4);break;
            case 5:saber_off.setImageResource(R.drawable.s5);break;
            case 6:saber_off.setImageResource(R.drawable.s6);break;
            case 7:saber_off.setImageResource(R.drawable.s7);break;
            case 8:saber_off.setImageResource(R.drawable.s8);break;
            case 9:saber_off.setImageResource(R.drawable.s9);break;
            case 10:saber_off.setImageResource(R.drawable.s10);break;
            case 11:saber_off.setImageResource(R.drawable.s11);break;
            case 12:saber_off.setImageResource(R.drawable.s12);break;
            default:saber_off.setImageResource(R.drawable.s9);break;
        }
    }

    /**
     * Dispatches to the colour table for the current hilt; each _sN sets both frame fields, and a
     * hilt outside 1..12 uses the hilt 9 table.
     */
    private void _checkHilt() {
        switch (hilt){
            case 1:_s1();break;
            case 2:_s2();break;
            case 3:_s3();break;
            case 4:_s4();break;
            case 5:_s5();break;
            case 6:_s6();break;
            case 7:_s7();break;
            case 8:_s8();break;
            case 9:_s9();break;
            case 10:_s10();break;
            case 11:_s11();break;
            case 12:_s12();break;
            default:_s9();break;
        }
    }

    /**
     * Colour table for hilt 1. Each known name gives a pair of frames, the first for saber_1 and
     * the second for saber_2, and an unknown name gives red. color must not be null, since a
     * switch on a String throws NullPointerException.
     */
    private void _s1() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s1_blue_1;
                saberColor2=R.drawable.s1_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s1_cyan_1;
                saberColor2=R.drawable.s1_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s1_green_1;
                saberColor2=R.drawable.s1_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s1_yellow_1;
                saberColor2=R.drawable.s1_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s1_red_1;
                saberColor2=R.drawable.s1_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s1_magenta_1;
                saberColor2=R.drawable.s1_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s1_white_1;
                saberColor2=R.drawable.s1_white_2;
                break;
            default:
                saberColor1=R.drawable.s1_red_1;
                saberColor2=R.drawable.s1_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 2.
     */
    private void _s2() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s2_blue_1;
                saberColor2=R.drawable.s2_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s2_cyan_1;
                saberColor2=R.drawable.s2_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s2_green_1;
                saberColor2=R.drawable.s2_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s2_yellow_1;
                saberColor2=R.drawable.s2_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s2_red_1;
                saberColor2=R.drawable.s2_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s2_magenta_1;
                saberColor2=R.drawable.s2_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s2_white_1;
                saberColor2=R.drawable.s2_white_2;
                break;
            default:
                saberColor1=R.drawable.s2_red_1;
                saberColor2=R.drawable.s2_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 3.
     */
    private void _s3() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s3_blue_1;
                saberColor2=R.drawable.s3_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s3_cyan_1;
                saberColor2=R.drawable.s3_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s3_green_1;
                saberColor2=R.drawable.s3_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s3_yellow_1;
                saberColor2=R.drawable.s3_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s3_red_1;
                saberColor2=R.drawable.s3_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s3_magenta_1;
                saberColor2=R.drawable.s3_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s3_white_1;
                saberColor2=R.drawable.s3_white_2;
                break;
            default:
                saberColor1=R.drawable.s3_red_1;
                saberColor2=R.drawable.s3_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 4.
     */
    private void _s4() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s4_blue_1;
                saberColor2=R.drawable.s4_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s4_cyan_1;
                saberColor2=R.drawable.s4_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s4_green_1;
                saberColor2=R.drawable.s4_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s4_yellow_1;
                saberColor2=R.drawable.s4_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s4_red_1;
                saberColor2=R.drawable.s4_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s4_magenta_1;
                saberColor2=R.drawable.s4_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s4_white_1;
                saberColor2=R.drawable.s4_white_2;
                break;
            default:
                saberColor1=R.drawable.s4_red_1;
                saberColor2=R.drawable.s4_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 5.
     */
    private void _s5() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s5_blue_1;
                saberColor2=R.drawable.s5_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s5_cyan_1;
                saberColor2=R.drawable.s5_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s5_green_1;
                saberColor2=R.drawable.s5_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s5_yellow_1;
                saberColor2=R.drawable.s5_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s5_red_1;
                saberColor2=R.drawable.s5_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s5_magenta_1;
                saberColor2=R.drawable.s5_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s5_white_1;
                saberColor2=R.drawable.s5_white_2;
                break;
            default:
                saberColor1=R.drawable.s5_red_1;
                saberColor2=R.drawable.s5_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 6.
     */
    private void _s6() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s6_blue_1;
                saberColor2=R.drawable.s6_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s6_cyan_1;
                saberColor2=R.drawable.s6_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s6_green_1;
                saberColor2=R.drawable.s6_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s6_yellow_1;
                saberColor2=R.drawable.s6_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s6_red_1;
                saberColor2=R.drawable.s6_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s6_magenta_1;
                saberColor2=R.drawable.s6_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s6_white_1;
                saberColor2=R.drawable.s6_white_2;
                break;
            default:
                saberColor1=R.drawable.s6_red_1;
                saberColor2=R.drawable.s6_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 7.
     */
    private void _s7() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s7_blue_1;
                saberColor2=R.drawable.s7_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s7_cyan_1;
                saberColor2=R.drawable.s7_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s7_green_1;
                saberColor2=R.drawable.s7_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s7_yellow_1;
                saberColor2=R.drawable.s7_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s7_red_1;
                saberColor2=R.drawable.s7_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s7_magenta_1;
                saberColor2=R.drawable.s7_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s7_white_1;
                saberColor2=R.drawable.s7_white_2;
                break;
            default:
                saberColor1=R.drawable.s7_red_1;
                saberColor2=R.drawable.s7_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 8.
     */
    private void _s8() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s8_blue_1;
                saberColor2=R.drawable.s8_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s8_cyan_1;
                saberColor2=R.drawable.s8_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s8_green_1;
                saberColor2=R.drawable.s8_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s8_yellow_1;
                saberColor2=R.drawable.s8_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s8_red_1;
                saberColor2=R.drawable.s8_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s8_magenta_1;
                saberColor2=R.drawable.s8_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s8_white_1;
                saberColor2=R.drawable.s8_white_2;
                break;
            default:
                saberColor1=R.drawable.s8_red_1;
                saberColor2=R.drawable.s8_red_2;
                break;
        }
    }
    /**
     * Table for hilt 9, which is also the fallback for unknown hilt numbers and the source of the
     * field defaults.
     */
    private void _s9() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s9_blue_1;
                saberColor2=R.drawable.s9_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s9_cyan_1;
                saberColor2=R.drawable.s9_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s9_green_1;
                saberColor2=R.drawable.s9_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s9_yellow_1;
                saberColor2=R.drawable.s9_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s9_red_1;
                saberColor2=R.drawable.s9_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s9_magenta_1;
                saberColor2=R.drawable.s9_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s9_white_1;
                saberColor2=R.drawable.s9_white_2;
                break;
            default:
                saberColor1=R.drawable.s9_red_1;
                saberColor2=R.drawable.s9_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 10.
     */
    private void _s10() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s10_blue_1;
                saberColor2=R.drawable.s10_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s10_cyan_1;
                saberColor2=R.drawable.s10_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s10_green_1;
                saberColor2=R.drawable.s10_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s10_yellow_1;
                saberColor2=R.drawable.s10_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s10_red_1;
                saberColor2=R.drawable.s10_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s10_magenta_1;
                saberColor2=R.drawable.s10_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s10_white_1;
                saberColor2=R.drawable.s10_white_2;
                break;
            default:
                saberColor1=R.drawable.s10_red_1;
                saberColor2=R.drawable.s10_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 11.
     */
    private void _s11() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s11_blue_1;
                saberColor2=R.drawable.s11_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s11_cyan_1;
                saberColor2=R.drawable.s11_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s11_green_1;
                saberColor2=R.drawable.s11_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s11_yellow_1;
                saberColor2=R.drawable.s11_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s11_red_1;
                saberColor2=R.drawable.s11_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s11_magenta_1;
                saberColor2=R.drawable.s11_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s11_white_1;
                saberColor2=R.drawable.s11_white_2;
                break;
            default:
                saberColor1=R.drawable.s11_red_1;
                saberColor2=R.drawable.s11_red_2;
                break;
        }
    }
    /**
     * Same table for hilt 12, the highest hilt number handled.
     */
    private void _s12() {
        switch (color){
            case "Blue":
                saberColor1=R.drawable.s12_blue_1;
                saberColor2=R.drawable.s12_blue_2;
                break;
            case "Cyan":
                saberColor1=R.drawable.s12_cyan_1;
                saberColor2=R.drawable.s12_cyan_2;
                break;
            case "Green":
                saberColor1=R.drawable.s12_green_1;
                saberColor2=R.drawable.s12_green_2;
                break;
            case "Yellow":
                saberColor1=R.drawable.s12_yellow_1;
                saberColor2=R.drawable.s12_yellow_2;
                break;
            case "Red":
                saberColor1=R.drawable.s12_red_1;
                saberColor2=R.drawable.s12_red_2;
                break;
            case "Magenta":
                saberColor1=R.drawable.s12_magenta_1;
                saberColor2=R.drawable.s12_magenta_2;
                break;
            case "White":
                saberColor1=R.drawable.s12_white_1;
                saberColor2=R.drawable.s12_white_2;
                break;
            default:
                saberColor1=R.drawable.s12_red_1;
                saberColor2=R.drawable.s12_red_2;
                break;
        }
    }

    /**
     * Held in a final field, so onPause unregisters the same instance that onCreate and onResume
     * register.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent se) {
        // For TYPE_ACCELEROMETER, values 0 to 2 are the x, y and z acceleration in m/s², gravity
        // included.
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        mAccelLast = mAccelCurrent;
        // Only the vector length is used, so direction does not matter; a phone lying still reads
        // about 9.81.
        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
        float delta = mAccelCurrent - mAccelLast;
        // Each event keeps 90% of the previous sum and adds the new change. For example, a jump
        // from 9.81 to 25 with mAccel at 0 gives 15.19; if readings then hold at 25, the deltas
        // are 0 and the sum decays to 13.67, 12.30 and so on. Falling readings give negative
        // deltas, which pull the sum down, possibly below zero.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter

        // Thresholds are tested from highest to lowest and only the first match plays, so one
        // event triggers at most one sound. With sensitive at 2.0 they are 22, 16, 14, 11, 9.5 and
        // 7.5, plus a fixed 2 for slow. For example, mAccel 15.19 passes 14 and plays the spin
        // when isSwing is on; with isSwing off it falls through and plays hit 1 when isHit is on.
        if (mAccel > 20+sensitive&&isSwitch&&isHit) {
            _saberClash(R.raw.saber_clash);
            if(isVibrate){vibrate.vibrate(300);}
        }
        else if(mAccel>14+sensitive&&isSwitch&&isHit){
            // Hit 3 band, above 16 at sensitivity 2.0, with the same 100 ms pulse as the other
            // hits.
            _saberHit3(R.raw.saber_hit3);
            if(isVibrate){vibrate.vibrate(100);}
        }
        else if(mAccel>12+sensitive&&isSwitch&&isSwing){
            // Spin has no vibration. With isSwing off, these events drop through to the lower
            // bands.
            _saberSpin(R.raw.saber_spin);
        }
        else if (mAccel > 9+sensitive&&isSwitch&&isHit) {
            // Hit 1 band, above 11 at sensitivity 2.0.
            _saberHit1(R.raw.saber_hit1);
            if(isVibrate){vibrate.vibrate(100);}
        }
        else if (mAccel > 7.5+sensitive&&isSwitch&&isSwing) {
            // Swing band, above 9.5 at sensitivity 2.0, with no vibration.
            _saberSwing(R.raw.saber_swing);
        }
        else if (mAccel > 5.5+sensitive&&isSwitch&&isHit) {
            // Hit 2, the lowest hit band, above 7.5 at sensitivity 2.0.
            _saberHit2(R.raw.saber_hit2);
            if(isVibrate){vibrate.vibrate(100);}
        }
        else if(mAccel>2&&isSwitch)
        {
            // The fixed 2 ignores sensitive, so at sensitivity 2.0 any value from just above 2 up
            // to 7.5 plays this sound. Larger values whose gated sounds are all disabled land here
            // too.
            _saberSlow(R.raw.saber_slow);
        }

    }
    // Accuracy changes are ignored.
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}
};


}
