// Stand-in for the ad service's listener: the service is not served here and is not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
