// Stand-in for Play Games services' Participant: a player in a room, with a status.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/**
 * An interface in Play Games services; here it is a plain class whose status a test can set.
 */
public class Participant {
    public static final int STATUS_JOINED = 1;
    public static final int STATUS_LEFT = 2;

    private final String participantId;
    private final Player player;
    public int status = STATUS_JOINED;

    public Participant(String participantId, Player player) {
        this.participantId = participantId;
        this.player = player;
    }

    public String getParticipantId() {
        return participantId;
    }

    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        return player.getDisplayName();
    }

    public int getStatus() {
        return status;
    }
}
