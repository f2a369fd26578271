// Stand-in for Google Play services' API client. Here it is also the in-memory Play Games service
// that the calls of com.google.android.gms.games reach: the signed-in player, scores, achievements,
// the room and the messages sent in it, cloud saves and invitations. Its last methods play the
// service's other side: an invitation, a peer's message, a peer leaving, a lost connection.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public String playerId = "player1";
    public String playerName = "Player 1";
    /** Set by a test: the next sign-in fails. */
    public boolean failSignIn;
    /** The invitation the app was started with, handed over at sign-in. */
    public String launchInvitationId;
    /** What the next room creation answers. */
    public int roomStatus = GamesStatusCodes.STATUS_OK;

    public final Map<String, Long> scores = new HashMap<>();
    public final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public final Map<String, Invitation> invitations = new HashMap<>();
    public final Map<String, Snapshot> snapshots = new HashMap<>();
    /** A second copy of a save, by name: opening the save answers a conflict. */
    public final Map<String, Snapshot> conflicts = new HashMap<>();
    /** "reliable|unreliable roomId recipient text", in order. */
    public final List<String> sent = new ArrayList<>();
    public Room room;
    public OnInvitationReceivedListener invitationListener;
    private boolean connected;

    public void connect() {
        // Answers at once and calls no ConnectionCallbacks; a real client connects asynchronously
        // and reports through them.
        connected = !failSignIn;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Invitation invite(String inviterName) {
        String id = "invitation" + (invitations.size() + 1);
        Player inviter = new Player("id_" + inviterName, inviterName);
        Invitation invitation = new Invitation(id, new Participant("p_" + inviter.getPlayerId(), inviter));
        invitations.put(id, invitation);
        return invitation;
    }

    public void deliverInvitation(String inviterName) {
        invitationListener.onInvitationReceived(invite(inviterName));
    }

    public void receive(String senderParticipantId, String text) {
        room.config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, text.getBytes()));
    }

    public void peerLeft(String participantId) {
        room.getParticipant(participantId).status = Participant.STATUS_LEFT;
        room.config.statusListener.onPeerLeft(room, Collections.singletonList(participantId));
    }

    public void loseRoomConnection() {
        Room lost = room;
        room = null;
        lost.config.statusListener.onDisconnectedFromRoom(lost);
    }
}
