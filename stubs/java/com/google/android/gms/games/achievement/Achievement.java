// Stand-in for Play Games services' Achievement, as the in-memory service keeps it.
package com.google.android.gms.games.achievement;

/**
 * An interface in Play Games services, which reports a state rather than an unlocked flag.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String achievementId;
    private final int type;
    public boolean unlocked;
    public int currentSteps;

    public Achievement(String achievementId, int type) {
        this.achievementId = achievementId;
        this.type = type;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
