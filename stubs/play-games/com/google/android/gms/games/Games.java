// Stand-in for Google Play Games Services v1 (com.google.android.gms:play-services-games): the
// client factories the sign-in provider calls. Each signed-in account gets its own kept state.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    private Games() {}

    /** Per-account state shared by the clients made for the same account. */
    static final class PlayerState {
        final String playerId;
        final Map<String, Integer> achievementSteps = new HashMap<>();
        final Map<String, Boolean> achievementRevealed = new HashMap<>();
        final Map<String, Boolean> achievementUnlocked = new HashMap<>();
        final Map<String, Long> bestScores = new HashMap<>();

        PlayerState(String playerId) {
            this.playerId = playerId;
        }
    }

    private static final Map<String, PlayerState> STATES = new HashMap<>();

    static synchronized PlayerState stateOf(GoogleSignInAccount account) {
        String key = account == null || account.getId() == null ? "" : account.getId();
        PlayerState state = STATES.get(key);
        if (state == null) {
            // The games player id is derived from the Google account id, so it stays the same
            // for one account across sign-ins.
            state = new PlayerState(key.isEmpty() ? "" : "g" + key);
            STATES.put(key, state);
        }
        return state;
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(stateOf(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(stateOf(account));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(stateOf(account));
    }
}
