// Stand-in for the ad service's banner view: the service is not served here and is not rebuilt.
// A plain empty View that layouts can hold; it shows no ad and asks no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
