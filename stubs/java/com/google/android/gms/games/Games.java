// Stand-in for the Play Games services entry points. Each call works on the in-memory service
// that the GoogleApiClient stand-in holds; the service's screens are intents only.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final Achievements Achievements = new Achievements();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Snapshots Snapshots = new Snapshots();

    public static class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        /** Keeps the best score of each leaderboard. */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // The higher score is always kept here, while a Play Games leaderboard may be set so
            // that a lower score is better.
            client.scores.merge(leaderboardId, score, Math::max);
        }
    }

    public static class Invitations {
        public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            client.invitationListener = listener;
        }

        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        }
    }

    public static class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return client.playerId;
        }
    }
}
