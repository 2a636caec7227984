/*
 * Checks how ProviderGoogle answers when Auth has initialized but there is no Google sign-in. The
 * player id request fails with AuthV4GoogleNotSupported and the provider reports no connection,
 * while leaderboards and achievement unlocks fail with AuthV4GoogleNeedSignIn. GoogleInitProvider
 * is set up first, then a recent activity is set and Auth.initialize must succeed. Each call's
 * listener stores its result, and Drive.await waits until that result is set.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.GoogleInitProvider
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive.await
import com.prilerex.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's GoogleInitProvider registers the Google game provider when Auth has initialized; without a Google sign-in it says so. */
@RunWith(RobolectricTestRunner::class)
class ProviderGoogleTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun playerIdLeaderboardsAndAchievementsGoToTheGoogleProvider() {
        Robolectric.setupContentProvider(GoogleInitProvider::class.java)
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        var init: ResultAPI? = null
        Auth.initialize(object : Auth.AuthInitializeListener {
            override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result }
        })
        assertTrue(await { init }.isSuccess)

        var playerId: ResultAPI? = null
        ProviderGoogle.getGooglePlayerId(object : ProviderGoogle.GooglePlayerIdListener {
            override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String?, authCode: String?) { playerId = resultAPI }
        })
        // The player id call fails with a different code than the game calls below, which ask for
        // sign-in.
        assertEquals(ResultAPI.Code.AuthV4GoogleNotSupported, await { playerId }.code)
        assertTrue(!ProviderGoogle.isConnected())

        var board: ResultAPI? = null
        ProviderGoogle.showLeaderboards(object : ProviderGoogle.GoogleLeaderboardsListener {
            override fun onLeaderboardsResult(resultAPI: ResultAPI) { board = resultAPI }
        })
        assertEquals(ResultAPI.Code.AuthV4GoogleNeedSignIn, await { board }.code)
        var unlock: ResultAPI? = null
        ProviderGoogle.achievementsUnlock("a1", object : ProviderGoogle.GoogleAchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) { unlock = resultAPI }
        })
        assertEquals(ResultAPI.Code.AuthV4GoogleNeedSignIn, await { unlock }.code)
    }
}
