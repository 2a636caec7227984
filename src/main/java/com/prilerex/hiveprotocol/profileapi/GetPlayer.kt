/*
 * Builds the profile call that looks up a player. Construction registers the app id, player id and
 * origin keys. toCoreRequest sets the getPlayer URL and lets ProfileApi sign, encrypt and encode
 * the body, and toResponse builds a GetPlayerResponse from the decrypted reply.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

/**
 * 프로필 API - 게임 플레에어 정보 조회 프로토콜
 *
 * @see ProfileApi
 */
class GetPlayer : ProfileApi() {
    // response
    lateinit var response: GetPlayerResponse
        /**
         * Assigned only in toResponse, so an earlier read throws.
         */
        private set

    /**
     * comstructor.
     * 서버로 보낼 파라미터를 설정한다.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_origin)
    }

    /**
     * core request 빌드
     *
     * @return 빌드한 core request객체
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.getPlayer

        return super.toCoreRequest()
    }

    /**
     * core response 빌드
     *
     * @see ProfileApi
     * @param coreResponse core response
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPlayerResponse(coreResponse)
    }

    /**
     * 게임 플레에어 정보 조회 프로토콜의 응답
     *
     * @see ProfileApi.ProfileApiResponse
     * @param coreResponse core response
     */
    class GetPlayerResponse(coreResponse: Response) :
        ProfileApi.ProfileApiResponse(coreResponse) {
        /** 플레이어 데이타 */
        var data: JSONArray? = null

        /**
         * This runs after ProfileApiResponse has decrypted the content and set resultCode, so data
         * is read only when resultCode is 0 or more. A missing or non-array "data" makes
         * getJSONArray throw, and the catch sets resultCode to -1, which also makes isSuccess
         * false.
         */
        init {
            if (this.isSuccess) {
                try {
                    this.data = this.contentJSONObject.getJSONArray("data")

                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    this.resultCode = -1
                    // Unlike the base class's other messages, this one embeds the whole exception
                    // text rather than only its message.
                    this.resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
