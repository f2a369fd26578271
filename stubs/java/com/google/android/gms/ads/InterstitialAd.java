// Stand-in for AdMob's full screen ad: loads are answered as AdView's are; show() counts the
// showing, and the ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    public int loads;
    public int shows;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loads++;
        loaded = AdView.answerLoad(adUnitId, adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Counts and closes even when unloaded; AdMob shows nothing then.
        loaded = false;
        shows++;
        adListener.onAdClosed();
    }
}
