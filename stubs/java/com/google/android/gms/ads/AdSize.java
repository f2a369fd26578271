// Stand-in for AdMob's AdSize: the banner (320x50 dp), the medium rectangle (300x250 dp) and the
// smart banner, whose height follows the screen's height (32, 50 or 90 dp).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (this == SMART_BANNER) {
            float screenDp = metrics.heightPixels / metrics.density;
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return (int) (heightDp * metrics.density + 0.5f);
    }
}
