// Stand-in for Play Games services' saved games API, over the in-memory service: saves are kept by
// name; a save with a second copy set up opens as a conflict until one copy is committed.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "snapshot_metadata";
    public static final String EXTRA_SNAPSHOT_NEW = "snapshot_new";

    public static class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        Snapshot stored = client.snapshots.get(fileName);
        Snapshot conflict = client.conflicts.get(fileName);
        OpenSnapshotResult result;
        if (stored != null && conflict != null) {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, stored, conflict);
        } else if (stored != null) {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, stored, null);
        } else if (createIfNotFound) {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, new Snapshot(fileName, "", 0), null);
        } else {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null);
        }
        return new PendingResult<>(result);
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
        return open(client, metadata.getUniqueName(), false);
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        // The conflict id is ignored and the snapshot's unique name picks the save, whereas Play
        // Games services resolves the conflict that the id names.
        keep(client, snapshot);
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot, null));
    }

    public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        // A change with no description sets the description to null in this stub, whereas in Play
        // Games services a field left unset in the change keeps its saved value.
        snapshot.getMetadata().description = metadataChange.description;
        snapshot.getMetadata().lastModifiedTimestamp = System.currentTimeMillis();
        keep(client, snapshot);
    }

    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        // The in-memory service holds no snapshot open, so there is nothing to let go.
    }

    private static void keep(GoogleApiClient client, Snapshot snapshot) {
        String name = snapshot.getMetadata().getUniqueName();
        client.snapshots.put(name, snapshot);
        client.conflicts.remove(name);
    }
}
