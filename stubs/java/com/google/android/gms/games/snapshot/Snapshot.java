// Stand-in for Play Games services' Snapshot: a cloud save, its metadata and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents = new SnapshotContents();

    public Snapshot(String uniqueName, String contents, long lastModifiedTimestamp) {
        metadata = new SnapshotMetadata(uniqueName, lastModifiedTimestamp);
        this.contents.writeBytes(contents.getBytes());
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
