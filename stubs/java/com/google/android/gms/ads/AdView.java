// Stand-in for AdMob's ad view: it keeps its size, unit and state, and answers each load as
// loaded, unless its unit is in failingUnits. It draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class AdView extends View {
    /** Units whose loads fail, set by a test. */
    public static final Set<String> failingUnits = new HashSet<>();

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    public int loads;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
        // Answers at once on the caller's thread; the AdMob SDK answers later.
        answerLoad(adUnitId, adListener);
    }

    /** Answers a load of the unit: loaded, unless the unit is in failingUnits. */
    static boolean answerLoad(String adUnitId, AdListener listener) {
        boolean loaded = !failingUnits.contains(adUnitId);
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(0);
        }
        return loaded;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
