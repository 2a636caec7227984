/*
 * Handles the session-fetch step that comes before showing a profile. A failed result is reported
 * to the listener on the main looper. Any other result leads to internalShowProfile with the same
 * player arguments. When the result is a success and hiveSession is non-blank, both session
 * strings are stored and written to Property first.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class ShowProfileResultHandler(
    private val fApiName: String,
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val playerId: Long,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(
        result: ResultAPI,
        getSession: GetSession,
        hiveSession: String,
        memberSession: String
    ) {
        when {
            result.isFailure -> {
                // Posting keeps the listener call and its log on the main looper's thread.
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                    listener.onAuthV4ShowProfile(result)
                }
            }
            // A success with a blank hiveSession falls to the else branch, which shows the profile
            // and leaves the stored sessions unchanged.
            result.isSuccess && hiveSession.isNotBlank() -> {
                //세션정보 저장
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                // Runs after both setValue calls, so both session values are persisted before the
                // profile request is made.
                Property.INSTANCE.writeProperties()
                //프로필 정보 조회
                AuthV4Impl.internalShowProfile(
                    fApiName,
                    HiveActivity.getRecentActivity(),
                    localPlayerInfo,
                    playerId,
                    listener
                )
            }
            else -> {
                AuthV4Impl.internalShowProfile(
                    fApiName,
                    HiveActivity.getRecentActivity(),
                    localPlayerInfo,
                    playerId,
                    listener
                )
            }
        }
    }
}
