// Stand-in for Play Games services' SnapshotContents.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] data = new byte[0];

    public byte[] readFully() {
        return data.clone();
    }

    public void writeBytes(byte[] content) {
        data = content.clone();
    }
}
