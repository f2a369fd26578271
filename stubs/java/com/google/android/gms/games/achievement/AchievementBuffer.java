// Stand-in for Play Games services' AchievementBuffer: the loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;

public class AchievementBuffer extends ArrayList<Achievement> {
    public AchievementBuffer(Collection<Achievement> achievements) {
        super(achievements);
    }

    public void release() {
        clear();
    }
}
