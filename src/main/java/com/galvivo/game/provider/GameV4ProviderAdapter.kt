/*
 * Defines what a game-service backend must provide for achievements, leaderboards and player-id
 * lookup, and keeps a registry of which backend to use for each provider type. Callers register an
 * implementation with setExtGameProvider and later fetch it with getInstance. Each achievement and
 * leaderboard action comes in two forms: one that just fires, and one whose listener receives a
 * ResultAPI.
 */
package com.galvivo.game.provider

import com.galvivo.GameV4
import com.galvivo.ResultAPI

abstract class GameV4ProviderAdapter(providerType: GameV4.ProviderType) {
    abstract fun achievementsIncrement(incrementalAchievementId: String, value: Int)
    abstract fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AchievementsListener)

    abstract fun achievementsReveal(achievementId: String)
    abstract fun achievementsReveal(achievementId: String, listener: AchievementsListener)

    abstract fun achievementsUnlock(achievementId: String)
    abstract fun achievementsUnlock(achievementId: String, listener: AchievementsListener)

    abstract fun getPlayerId(listener: PlayerIdListener)
    abstract fun isConnected(): Boolean
    abstract fun leaderboardsSubmitScore(leaderboardId: String, score: Long)
    abstract fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: LeaderboardsListener)

    abstract fun showAchievements(listener: AchievementsListener)
    abstract fun showLeaderboards(listener: LeaderboardsListener)

    interface AchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface LeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    interface PlayerIdListener {
        /**
         * playerId and authCode are nullable, so a listener can receive a result that carries
         * neither.
         */
        fun onPlayerIdResult(resultAPI: ResultAPI, playerId: String?, authCode: String?)
    }

    companion object {
        // Externally registered provider used for the Google game service
        private var externalGameGoogleProvider: GameV4ProviderAdapter? = null
        /**
         * Only GOOGLE can yield a provider. Every other type returns null, and so does GOOGLE
         * before anything is registered or after null is registered.
         */
        fun getInstance(providerType: GameV4.ProviderType): GameV4ProviderAdapter? {
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> if (externalGameGoogleProvider != null) return externalGameGoogleProvider
                else -> {}
            }
            return null
        }

        /**
         * Returns "google" for GOOGLE and the initial empty string for any other type.
         */
        fun getServiceName(providerType: GameV4.ProviderType): String {
            var result = ""
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> result = "google"
                else -> {}
            }
            return result
        }

        /**
         * Replaces any earlier GOOGLE registration, and passing null clears it. Other types leave
         * the registry unchanged.
         */
        fun setExtGameProvider(
            providerType: GameV4.ProviderType,
            provider: GameV4ProviderAdapter?
        ) {
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> externalGameGoogleProvider = provider
                else -> {}
            }
        }
    }
}
