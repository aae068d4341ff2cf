/*
 * Shows switches for vibration, flash, swing, hit and three sensitivity levels. It loads their
 * saved values from this activity's private preferences and writes each change back as soon as it
 * is made. The easy, medium and hard levels store a sensitivity of 4, 8 and 12, and checking one
 * of them unchecks the other two. On back, all five values go to the calling activity as result
 * extras. A banner ad is loaded, and a button opens the privacy policy page.
 */
package com.peldetro.lightsaber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {

    private Switch switch_vibrate, switch_flash, switch_easy, switch_medium, switch_hard, switch_swing, switch_hit;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editer;
    /**
     * These defaults serve as the starting values and also as the fallbacks passed to the
     * preference reads below.
     */
    private boolean flash = false, vibrate = true, swing = true, hit = true;
    /**
     * The default of 2 matches no level, so setSwitchState shows easy as checked when no
     * sensitivity has been saved.
     */
    private float sensitive = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AdView mAdViewSetting = (AdView) findViewById(R.id.adViewSetting);
        AdRequest adRequestSetting = new AdRequest.Builder().build();
        mAdViewSetting.loadAd(adRequestSetting);


        sharedPref = getPreferences(MODE_PRIVATE);
        editer = sharedPref.edit();

        // When no sensitivity has been saved, the field default of 2 is kept.
        sensitive = sharedPref.getFloat("Sensitive", sensitive);
        flash = sharedPref.getBoolean("FlashState", false);
        vibrate = sharedPref.getBoolean("VibrateState", true);
        swing = sharedPref.getBoolean("Swing", true);
        hit = sharedPref.getBoolean("Hit", true);

        switch_vibrate = (Switch) findViewById(R.id.switch_vibrate);
        switch_flash = (Switch) findViewById(R.id.switch_flash);
        switch_easy = (Switch) findViewById(R.id.switch_easy);
        switch_medium = (Switch) findViewById(R.id.switch_medium);
        switch_hard = (Switch) findViewById(R.id.switch_hard);
        switch_swing = (Switch) findViewById(R.id.switch_swing);
        switch_hit = (Switch) findViewById(R.id.switch_hit);
        // This runs before any listener is attached, so checking switches here fires no listener
        // and writes nothing. For example, with no saved value the easy switch shows as checked
        // while sensitive stays 2 until the user changes a level.
        setSwitchState();

        switch_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibrate = isChecked;
                editer.putBoolean("VibrateState", vibrate);
                editer.commit();
            }
        });
        switch_flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                flash = isChecked;
                editer.putBoolean("FlashState", flash);
                editer.commit();
            }
        });
        switch_easy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a switch being checked has an effect. Unchecking a level switch by hand
                // leaves the stored sensitivity as it was.
                if (isChecked) {
                    sensitive = 4;
                    // Calling setChecked(false) fires the other two listeners with isChecked
                    // false, and they ignore it, so the switches do not keep triggering each
                    // other.
                    switch_medium.setChecked(false);
                    switch_hard.setChecked(false);
                    editer.putFloat("Sensitive", sensitive);
                    editer.commit();
                }
            }
        });
        switch_medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sensitive = 8;
                    switch_easy.setChecked(false);
                    switch_hard.setChecked(false);
                    editer.putFloat("Sensitive", sensitive);
                    editer.commit();
                }
            }
        });
        switch_hard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sensitive = 12;
                    switch_medium.setChecked(false);
                    switch_easy.setChecked(false);
                    editer.putFloat("Sensitive", sensitive);
                    editer.commit();
                }
            }
        });
        switch_swing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches store isChecked, so the saved swing value always matches the
                // switch.
                if (isChecked) {
                    swing = true;
                    editer.putBoolean("Swing", swing);
                    editer.commit();
                } else {
                    swing = false;
                    editer.putBoolean("Swing", swing);
                    editer.commit();
                }
            }
        });

        switch_hit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Hit follows the same rule as swing: the saved value always matches the switch
                // state.
                if (isChecked) {
                    hit = true;
                    editer.putBoolean("Hit", hit);
                    editer.commit();
                } else {
                    hit = false;
                    editer.putBoolean("Hit", hit);
                    editer.commit();
                }
            }
        });
        Button btn_privacy = (Button) findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page opens in whichever app handles ACTION_VIEW for this URL.
                String url = "https://policy-page.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    /**
     * Copies the loaded values onto the switches. For sensitivity, 12 checks hard, 8 checks
     * medium, and any other value, including 2 and 4, checks easy.
     */
    private void setSwitchState() {
        if (!flash) {
            switch_flash.setChecked(false);
        } else {
            switch_flash.setChecked(true);
        }
        if (vibrate) {
            switch_vibrate.setChecked(true);
        } else {
            switch_vibrate.setChecked(false);
        }
        if (swing) {
            switch_swing.setChecked(true);
        } else {
            switch_swing.setChecked(false);
        }
        if (hit) {
            switch_hit.setChecked(true);
        } else {
            switch_hit.setChecked(false);
        }

        if (sensitive == 12) {
            switch_hard.setChecked(true);
        } else if (sensitive == 8) {
            switch_medium.setChecked(true);
        } else {
            switch_easy.setChecked(true);
        }

    }

    @Override
    public void onBackPressed() {
        // The extra keys are upper case and differ from the preference keys, and sensitivity is
        // sent as a float extra.
        Intent output = new Intent();
        output.putExtra("VIBRATE", vibrate);
        output.putExtra("FLASH", flash);
        output.putExtra("SENSITIVE", sensitive);
        output.putExtra("SWING", swing);
        output.putExtra("HIT", hit);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives these extras.
        setResult(RESULT_OK, output);
        super.onBackPressed();

    }
}
