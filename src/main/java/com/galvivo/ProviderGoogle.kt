/*
 * Google game-services facade that sends every call to one GameV4ProviderAdapter fetched for
 * ProviderType.GOOGLE when the object is first initialised. Each listener-taking method wraps the
 * caller's Google listener in an adapter listener that relays the values unchanged. Each call is
 * bracketed by a called log and a return log. Every forward uses a safe call, so a null provider
 * turns each operation into a no-op whose listener is never invoked, and isConnected then reports
 * false. Score submit, reveal, unlock and increment also have overloads with no listener, which
 * report no result.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.game.provider.GameV4ProviderAdapter

object ProviderGoogle {
    val TAG = ProviderGoogle::class.java.simpleName

    //==============================================================================================
    // Interface (Listener)
    //==============================================================================================
    interface GooglePlayerIdListener {
        /**
         * googlePlayerId and authCode arrive as the adapter gives them and may be null.
         */
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String?, authCode: String?)
    }
    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }
    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    //==============================================================================================
    // Field
    //==============================================================================================
    var provider: GameV4ProviderAdapter? =
        GameV4ProviderAdapter.getInstance(GameV4.ProviderType.GOOGLE)

    //==============================================================================================
    // Public
    //==============================================================================================
    fun getGooglePlayerId(listener: GooglePlayerIdListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // The adapter's playerId is handed on as googlePlayerId; nothing is cached here, so each
        // call asks the adapter again.
        provider?.getPlayerId(object : GameV4ProviderAdapter.PlayerIdListener {
            override fun onPlayerIdResult(resultAPI: ResultAPI, playerId: String?, authCode: String?) {
                listener.onPlayerIdResult(resultAPI, playerId, authCode)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun isConnected(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // The Elvis fallback only applies when provider is null, because the adapter's own answer
        // is non-null.
        val isConnected : Boolean = provider?.isConnected() ?: false
        LoggerImpl.apiReturnLog(TAG, "isConnected : $isConnected")
        return isConnected
    }

    //==============================================================================================
    // Public (Leaderboards)
    //==============================================================================================
    fun showLeaderboards(listener: GoogleLeaderboardsListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Like the other listener wrappers, this adds no handling of its own and forwards
        // resultAPI exactly as received.
        provider?.showLeaderboards(object : GameV4ProviderAdapter.LeaderboardsListener {
            override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                listener.onLeaderboardsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")
        // Without a listener, the caller cannot learn whether the score was accepted.
        provider?.leaderboardsSubmitScore(leaderboardId, score)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: GoogleLeaderboardsListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")
        // Same submit as the overload above, except the adapter's result is relayed to the
        // caller's leaderboard listener.
        provider?.leaderboardsSubmitScore(leaderboardId, score, object :
            GameV4ProviderAdapter.LeaderboardsListener {
            override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                listener.onLeaderboardsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }


    //==============================================================================================
    // Public (Achievements)
    //==============================================================================================
    fun showAchievements(listener: GoogleAchievementsListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Only the listener form exists for showing achievements, as with showLeaderboards.
        provider?.showAchievements(object : GameV4ProviderAdapter.AchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener.onAchievementsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun achievementsReveal(achievementId: String) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        // Fire-and-forget reveal: the adapter call is made with no listener.
        provider?.achievementsReveal(achievementId)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun achievementsReveal(achievementId: String, listener: GoogleAchievementsListener) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        // A null provider skips the call, so the listener is never called and the caller gets no
        // error result.
        provider?.achievementsReveal(achievementId, object : GameV4ProviderAdapter.AchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener.onAchievementsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun achievementsUnlock(achievementId: String) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        // Fire-and-forget unlock; the outcome is not reported back.
        provider?.achievementsUnlock(achievementId)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun achievementsUnlock(achievementId: String, listener: GoogleAchievementsListener) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        provider?.achievementsUnlock(achievementId, object : GameV4ProviderAdapter.AchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener.onAchievementsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * value is passed to the adapter unchecked, so zero or negative steps are left to the adapter
     * to handle.
     */
    fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
        LoggerImpl.apiCalledLog(TAG, "incrementalAchievementId = $incrementalAchievementId, value = $value")
        provider?.achievementsIncrement(incrementalAchievementId, value)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: GoogleAchievementsListener) {
        LoggerImpl.apiCalledLog(TAG, "incrementalAchievementId = $incrementalAchievementId, value = $value")
        // Listener form of the increment: it forwards the same id and value and relays the
        // adapter's result.
        provider?.achievementsIncrement(incrementalAchievementId, value, object : GameV4ProviderAdapter.AchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener.onAchievementsResult(resultAPI)
            }
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
