// Stand-in for Google Play Games Services v1: achievements kept in memory per account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final Games.PlayerState state;

    AchievementsClient(Games.PlayerState state) {
        this.state = state;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    /** Result: whether the achievement is unlocked after this increment. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        synchronized (state) {
            Integer steps = state.achievementSteps.get(id);
            int total = (steps == null ? 0 : steps) + numSteps;
            state.achievementSteps.put(id, total);
            Boolean unlocked = state.achievementUnlocked.get(id);
            return Tasks.forResult(unlocked != null && unlocked);
        }
    }

    public void reveal(String id) {
        revealImmediate(id);
    }

    public Task<Void> revealImmediate(String id) {
        synchronized (state) {
            state.achievementRevealed.put(id, true);
        }
        return Tasks.forResult(null);
    }

    public void unlock(String id) {
        unlockImmediate(id);
    }

    public Task<Void> unlockImmediate(String id) {
        synchronized (state) {
            state.achievementRevealed.put(id, true);
            state.achievementUnlocked.put(id, true);
        }
        return Tasks.forResult(null);
    }
}
