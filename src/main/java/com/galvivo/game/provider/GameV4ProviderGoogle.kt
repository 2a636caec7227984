/*
 * Implements the game-service contract for the GOOGLE type as a singleton that hands every call to
 * AuthV4ProviderGoogle. Calls without a listener pass their arguments straight through. Calls with
 * a listener wrap the caller's listener in an anonymous ProviderGoogle listener that forwards the
 * ResultAPI unchanged, so the caller hears back only when AuthV4ProviderGoogle invokes that
 * callback. The object holds no state of its own, and isConnected reads AuthV4ProviderGoogle each
 * time it is called.
 */
package com.galvivo.game.provider

import com.galvivo.GameV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderGoogle

/**
 * Being an object, it is a ready instance that can be handed to setExtGameProvider without
 * construction.
 */
object GameV4ProviderGoogle : GameV4ProviderAdapter(GameV4.ProviderType.GOOGLE) {
    override fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
        AuthV4ProviderGoogle.achievementsIncrement(incrementalAchievementId, value)
    }

    override fun achievementsReveal(achievementId: String) {
        AuthV4ProviderGoogle.achievementsReveal(achievementId)
    }

    override fun achievementsUnlock(achievementId: String) {
        AuthV4ProviderGoogle.achievementsUnlock(achievementId)
    }

    /**
     * The Google player id and auth code arrive together in one callback and are passed on in the
     * same order, with the id in the playerId slot.
     */
    public override fun getPlayerId(listener: PlayerIdListener) {
        AuthV4ProviderGoogle.getGooglePlayerId(object :
            ProviderGoogle.GooglePlayerIdListener {
            override fun onPlayerIdResult(
                resultAPI: ResultAPI,
                googlePlayerId: String?,
                authCode: String?
            ) {
                listener.onPlayerIdResult(resultAPI, googlePlayerId, authCode)
            }
        })
    }

    override fun isConnected(): Boolean {
        // Read on every call, so the answer follows AuthV4ProviderGoogle's current state rather
        // than a cached value.
        return AuthV4ProviderGoogle.isConnected
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
        AuthV4ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)
    }

    /**
     * This method returns nothing itself, and the outcome reaches the caller only through the
     * listener.
     */
    public override fun showAchievements(listener: AchievementsListener) {
        AuthV4ProviderGoogle.showAchievements(object :
            ProviderGoogle.GoogleAchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener.onAchievementsResult(resultAPI)
            }
        })
    }

    public override fun showLeaderboards(listener: LeaderboardsListener) {
        AuthV4ProviderGoogle.showLeaderboards(object :
            ProviderGoogle.GoogleLeaderboardsListener {
            override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                listener.onLeaderboardsResult(resultAPI)
            }
        })
    }

    /**
     * The id and value are forwarded unmodified. For example, an increment of 3 sends 3, with no
     * local accumulation or clamping.
     */
    public override fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        listener: AchievementsListener
    ) {
        AuthV4ProviderGoogle.achievementsIncrement(
            incrementalAchievementId,
            value,
            object: ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAchievementsResult(resultAPI)
                }
            }
        )
    }

    public override fun achievementsReveal(
        achievementId: String,
        listener: AchievementsListener
    ) {
        AuthV4ProviderGoogle.achievementsReveal(
            achievementId,
            object: ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAchievementsResult(resultAPI)
                }
            }
        )
    }

    public override fun achievementsUnlock(
        achievementId: String,
        listener: AchievementsListener
    ) {
        AuthV4ProviderGoogle.achievementsUnlock(
            achievementId,
            object: ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAchievementsResult(resultAPI)
                }
            }
        )
    }

    /**
     * The score stays a Long from caller to AuthV4ProviderGoogle, so no narrowing happens here.
     */
    public override fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: LeaderboardsListener
    ) {
        AuthV4ProviderGoogle.leaderboardsSubmitScore(
            leaderboardId,
            score,
            object: ProviderGoogle.GoogleLeaderboardsListener {
                override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                    listener.onLeaderboardsResult(resultAPI)
                }
            }
        )
    }
}
