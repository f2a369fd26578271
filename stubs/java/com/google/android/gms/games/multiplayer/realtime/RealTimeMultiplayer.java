// Stand-in for Play Games services' real-time multiplayer API, over the in-memory service: rooms
// are made with the invited or auto-matched players, who join at once, and sent messages are kept.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class RealTimeMultiplayer {
    private static final int STATUS_NO_SUCH_INVITATION = 100;
    private int rooms;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
                .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("room", room.getRoomId());
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        if (client.roomStatus != GamesStatusCodes.STATUS_OK) {
            config.updateListener.onRoomCreated(client.roomStatus, null);
            return;
        }
        Room room = newRoom(client, config);
        for (String playerId : config.invitees) {
            room.add(new Player(playerId, playerId));
        }
        // The room always gets the maximum number of auto-matched players, while real
        // auto-matching may start a room with as few as the minimum.
        int autoMatched = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
        for (int i = 1; i <= autoMatched; i++) {
            room.add(new Player("auto" + i, "Opponent " + i));
        }
        config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
        connect(client, room);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Invitation invitation = client.invitations.get(config.invitationId);
        if (invitation == null) {
            config.updateListener.onJoinedRoom(STATUS_NO_SUCH_INVITATION, null);
            return;
        }
        Room room = newRoom(client, config);
        room.add(invitation.getInviter().getPlayer());
        config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
        connect(client, room);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        client.room = null;
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }

    /**
     * The callback is never called and no token id is returned, while Play Games services returns
     * a token id and reports the delivery through the callback.
     */
    public void sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
        client.sent.add("reliable " + roomId + " " + recipientParticipantId + " " + new String(messageData));
    }

    public void sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
        client.sent.add("unreliable " + roomId + " " + recipientParticipantId + " " + new String(messageData));
    }

    private Room newRoom(GoogleApiClient client, RoomConfig config) {
        Room room = new Room("room" + (++rooms), config);
        room.add(new Player(client.playerId, client.playerName));
        return room;
    }

    private void connect(GoogleApiClient client, Room room) {
        client.room = room;
        room.config.statusListener.onConnectedToRoom(room);
        room.config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
    }
}
