// Stand-in for Google Play Games Services v1: the current player's id for the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Games.PlayerState state;

    PlayersClient(Games.PlayerState state) {
        this.state = state;
    }

    public Task<String> getCurrentPlayerId() {
        if (state.playerId.isEmpty()) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(state.playerId);
    }
}
