// Stand-in for Google Analytics' Tracker: it keeps its property id.
package com.google.android.gms.analytics;

public class Tracker {
    public final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    @Override
    public String toString() {
        return "Tracker " + trackingId;
    }
}
