/*
 * Carries sign-in on after a device check. On failure, it clears the current player and reports
 * the check result at once. On success, it starts three separate network steps: it records sign-in
 * history and the agreement-sent player list, creates a Hive session for a Hive-provider player
 * with no cached session, and refreshes the profile. Only the profile callback goes further: it
 * notifies HiveLifecycle, then shows repayment for refund users, runs a GDPR agreement check for
 * Hive players, or else reports the stored sign-in result on the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.repayment.Repayment
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

internal class SignInCheckDeviceCallback(
    private val listener: AuthV4.AuthV4SignInListener?,
    private val playerInfo: AuthV4.PlayerInfo,
    private val result: ResultAPI,
    private val apiName: String
) : (ResultAPI) -> Unit {

    override fun invoke(checkDeviceResult: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "checkDeviceResult: $checkDeviceResult")
        // The failure is reported on the calling thread with a null player, not posted to the main
        // looper like the success paths.
        if (checkDeviceResult.isFailure) {
            AuthV4Impl.playerInfo = null
            listener?.onAuthV4SignIn(checkDeviceResult, null)
            return
        }

        // login 이력 업데이트
        AuthV4Network.Provision.addSetInfo(playerInfo, true) { resultApi, _ ->
            if (resultApi.isSuccess) {
                val agreementSentPlayerListString =
                    Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
                // The JSON object acts as a set of player IDs with empty values; for example,
                // stored {"12":""} with player 34 becomes {"12":"","34":""}, and a repeated ID
                // only rewrites its own key. A parse error yields an empty object that does not
                // hold the current player.
                val agreementSentPlayerList = try {
                    if (!agreementSentPlayerListString.isNullOrBlank()) {
                        JSONObject(agreementSentPlayerListString)
                    } else {
                        JSONObject()
                    }.also {
                        it.put(playerInfo.playerId.toString(), "")
                    }
                } catch (e: Exception) {
                    JSONObject()
                }
                // This is set to "true" even when the stored list failed to parse.
                Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "true")
                Property.INSTANCE.setValue(
                    AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST,
                    agreementSentPlayerList.toString()
                )
                Property.INSTANCE.writeProperties()
            }
        }

        // Hive provider 이며 hive 세션이 없는 경우 hive 세션을 생성한다.
        val hiveProviderInfo = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        val hiveSessionCache = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
        // The session request is skipped when a session is already cached or the player has no
        // HIVE provider entry.
        if (hiveProviderInfo != null && hiveSessionCache.isNullOrBlank()) {
            AuthV4Network.Membership.getSession(playerInfo) { resultApi, _, hiveSession, memberSession ->
                if (resultApi.isSuccess) {
                    // A blank session is not stored, so the cache stays empty and the next sign-in
                    // asks again.
                    if (hiveSession.isNotBlank()) {
                        Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                        Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                        Property.INSTANCE.writeProperties()
                    }
                }
            }
        }

        // 프로필 업데이트
        val playerIds = ArrayList<Long>()
        playerIds.add(playerInfo.playerId)
        // Nothing here waits for the two calls above, so the listener may be told before the
        // history or session writes finish.
        AuthV4Impl.getProfile(playerIds, object : AuthV4.AuthV4GetProfileListener {
            override fun onAuthV4GetProfile(
                getProfileResult: ResultAPI,
                profileInfoList: ArrayList<AuthV4.ProfileInfo>?
            ) {
                // Only the first profile is read, and it is applied only if its ID matches the
                // signed-in player.
                if (getProfileResult.isSuccess && profileInfoList != null) {
                    val profileInfo = profileInfoList[0]
                    if (playerInfo.playerId == profileInfo.playerId) {
                        playerInfo.playerName = profileInfo.playerName
                        playerInfo.playerImageUrl = profileInfo.playerImageUrl

                        val serialize = playerInfo.serialize()
                        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serialize)
                        Property.INSTANCE.writeProperties()

                        AuthV4Impl.playerInfo = playerInfo
                    }
                }

                // HiveLifecycle
                HiveLifecycle.onSignIn(AuthV4Impl.accountV4)

                // For a refund user, this instance never calls the listener; the repayment
                // callback starts a new AUTO sign-in with the same listener instead.
                if (result.code == ResultAPI.Code.RefundUser) {
                    Repayment(HiveActivity.getRecentActivity()).show {
                        AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, listener)
                    }
                    return
                } else {
                    if (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] != null) {
                        // For Hive players, the sign-in result is delivered only when
                        // checkGDPRAgreement runs its callback.
                        AuthV4Impl.checkGDPRAgreement(playerInfo) {
                            AuthV4Impl.mainLooperHandler.post {
                                LoggerImpl.apiCallbackLog(
                                    AuthV4.TAG,
                                    apiName,
                                    result.toString()
                                )
                                listener?.onAuthV4SignIn(
                                    result,
                                    playerInfo
                                )
                            }
                        }
                        return
                    } else {
                        // A player without a HIVE entry gets the result at once, with no agreement
                        // check.
                        AuthV4Impl.mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
                            listener?.onAuthV4SignIn(result, playerInfo)
                        }
                    }
                }
            }
        })
    }
}
