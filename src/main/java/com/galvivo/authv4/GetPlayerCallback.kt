/*
 * Parses a GetPlayer reply into profile entries and passes them, with the converted ResultAPI, to
 * the wrapped callback. On success, each JSON object in the data array becomes a ProfileInfo, and
 * a null or empty array gives an empty list. On failure the list is null, so callers can tell a
 * failed request from one with no profiles.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.GetPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONArray

internal class GetPlayerCallback(private val callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit) : (GetPlayer) -> Unit {
    override fun invoke(protocol: GetPlayer) {
        val profileList: ArrayList<AuthV4.ProfileInfo>?
        if (protocol.response.isSuccess) {
            profileList = ArrayList()
            val dataJsonArray: JSONArray? = protocol.response.data
            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                for (j in 0 until dataJsonArray.length()) {
                    val profile = AuthV4.ProfileInfo()
                    try {
                        val singleData = dataJsonArray.getJSONObject(j)
                        // getLong throws when player_id is missing or not numeric, so that entry
                        // is skipped and the whole array is logged. profile_name and profile_img
                        // fall back to empty strings through optString.
                        profile.playerId = singleData.getLong("player_id")
                        profile.playerName = singleData.optString("profile_name")
                        profile.playerImageUrl = singleData.optString("profile_img")
                        profileList.add(profile)
                    } catch (ignore: Exception) {
                        // 문제가 있는 정보 무시
                        LoggerImpl.w("invaild profile info. : $dataJsonArray")
                    }
                }
            }
        } else {
            profileList = null
        }

        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }
        callback(resultAPI,  profileList)
    }
}
