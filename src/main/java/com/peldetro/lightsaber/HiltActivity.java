/*
 * Lets the user step through twelve hilt images with next and previous buttons, wrapping from 12
 * to 1 and from 1 to 12. Each time a hilt is shown, _setHilttoImage saves its index under "Hilt"
 * in this activity's private preferences. onCreate restores that index, falling back to 9 when
 * nothing is saved. Pressing back hands the current index to the calling activity as a result
 * extra also named "Hilt". A banner ad is loaded when the activity is created.
 */
package com.peldetro.lightsaber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HiltActivity extends AppCompatActivity {
    private ImageView img_hilt;
    /**
     * Starts at 9, which is the fallback when no saved index exists.
     */
    int hilt = 9;
    private ImageButton btn_next, btn_previous;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilt);
        // getPreferences names the file after this activity's class, so these values are kept
        // apart from other activities' own preference files.
        sharedPref = getPreferences(MODE_PRIVATE);
        // One editor is kept and reused for every write in _setHilttoImage.
        editer = sharedPref.edit();

        // The restored index is shown at once, and showing it writes the same value back to the
        // preferences.
        hilt = sharedPref.getInt("Hilt", hilt);
        img_hilt = (ImageView) findViewById(R.id.hilt_select);
        _setHilttoImage(hilt);

        AdView mAdView = (AdView) findViewById(R.id.adViewHilt);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        btn_next = (ImageButton) findViewById(R.id.btn_next);
        btn_previous = (ImageButton) findViewById(R.id.btn_pre);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next wraps past the last hilt: at 12 it goes to 1. Otherwise it goes up by one,
                // so 5 becomes 6.
                if (hilt == 12) {
                    _setHilttoImage(1);
                    hilt = 1;
                } else {
                    hilt++;
                    _setHilttoImage(hilt);
                }
            }
        });
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous wraps the other way: at 1 it goes to 12. Otherwise it goes down by one,
                // so 6 becomes 5.
                if (hilt == 1) {
                    _setHilttoImage(12);
                    hilt = 12;
                } else {
                    hilt--;
                    _setHilttoImage(hilt);
                }
            }
        });
    }


    /**
     * Maps an index from 1 to 12 to its drawable and saves that index with commit, which writes
     * the preferences before returning. Any other value shows hilt 9 and leaves the hilt field
     * unchanged.
     */
    private void _setHilttoImage(int value) {
        switch (value) {
            case 1:
                img_hilt.setImageResource(R.drawable.hilt_1);
                editer.putInt("Hilt", 1);
                editer.commit();
                break;
            case 2:
                img_hilt.setImageResource(R.drawable.hilt_2);
                editer.putInt("Hilt", 2);
                editer.commit();
                break;
            case 3:
                img_hilt.setImageResource(R.drawable.hilt_3);
                editer.putInt("Hilt", 3);
                editer.commit();
                break;
            case 4:
                img_hilt.setImageResource(R.drawable.hilt_4);
                editer.putInt("Hilt", 4);
                editer.commit();
                break;
            case 5:
                img_hilt.setImageResource(R.drawable.hilt_5);
                editer.putInt("Hilt", 5);
                editer.commit();
                break;
            case 6:
                img_hilt.setImageResource(R.drawable.hilt_6);
                editer.putInt("Hilt", 6);
                editer.commit();
                break;
            case 7:
                img_hilt.setImageResource(R.drawable.hilt_7);
                editer.putInt("Hilt", 7);
                editer.commit();
                break;
            case 8:
                img_hilt.setImageResource(R.drawable.hilt_8);
                editer.putInt("Hilt", 8);
                editer.commit();
                break;
            case 9:
                img_hilt.setImageResource(R.drawable.hilt_9);
                editer.putInt("Hilt", 9);
                editer.commit();
                break;
            case 10:
                img_hilt.setImageResource(R.drawable.hilt_10);
                editer.putInt("Hilt", 10);
                editer.commit();
                break;
            case 11:
                img_hilt.setImageResource(R.drawable.hilt_11);
                editer.putInt("Hilt", 11);
                editer.commit();
                break;
            case 12:
                img_hilt.setImageResource(R.drawable.hilt_12);
                editer.putInt("Hilt", 12);
                editer.commit();
                break;
            default:
                img_hilt.setImageResource(R.drawable.hilt_9);
                editer.putFloat("Hilt", 9);
                editer.commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The caller reads the chosen index from the "Hilt" extra of this result.
        Intent output = new Intent();
        output.putExtra("Hilt", hilt);
        setResult(RESULT_OK, output);
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // will not receive the result.
        super.onBackPressed();

    }
}
