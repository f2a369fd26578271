// Stand-in for Play Games services' achievements API, over the in-memory service.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class Achievements {
    public static class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        achievement(client, id, Achievement.TYPE_STANDARD).unlocked = true;
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = achievement(client, id, Achievement.TYPE_INCREMENTAL);
        achievement.currentSteps = Math.max(achievement.currentSteps, numSteps);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(client.achievements.values())));
    }

    /**
     * An unknown id makes a new achievement of the given type here, while Play Games services
     * answers an unknown-achievement status.
     */
    private static Achievement achievement(GoogleApiClient client, String id, int type) {
        return client.achievements.computeIfAbsent(id, key -> new Achievement(key, type));
    }
}
