// Stand-in for Play Games services' Room: its id, its participants and the configuration whose
// listeners the in-memory service calls.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String roomId;
    private final ArrayList<Participant> participants = new ArrayList<>();
    public final RoomConfig config;

    public Room(String roomId, RoomConfig config) {
        this.roomId = roomId;
        this.config = config;
    }

    void add(Player player) {
        participants.add(new Participant("p_" + player.getPlayerId(), player));
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayer().getPlayerId().equals(playerId)) return p.getParticipantId();
        }
        return null;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.getParticipantId().equals(participantId)) return p;
        }
        // An id not in the room gives null in this stub, unlike Play Games services, whose
        // getParticipant throws IllegalStateException.
        return null;
    }
}
