// Stand-in for Google Play Games Services v1: leaderboards keep each board's best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final Games.PlayerState state;

    LeaderboardsClient(Games.PlayerState state) {
        this.state = state;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    /** Result: the best score kept for the board after this submission. */
    public Task<Long> submitScoreImmediate(String leaderboardId, long score) {
        synchronized (state) {
            Long best = state.bestScores.get(leaderboardId);
            if (best == null || score > best) {
                best = score;
                state.bestScores.put(leaderboardId, score);
            }
            return Tasks.forResult(best);
        }
    }
}
