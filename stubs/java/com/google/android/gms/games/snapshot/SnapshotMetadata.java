// Stand-in for Play Games services' SnapshotMetadata. It travels in intents inside this process
// only, so nothing is written to a parcel.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    long lastModifiedTimestamp;
    String description;

    SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    /**
     * Returns this object, where Play Games gives a frozen copy.
     */
    public SnapshotMetadata freeze() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
