/*
 * Builds the profile upload call. Construction registers app, player, device, locale and profile
 * keys, and toCoreRequest sets the upload URL before ProfileApi signs, encrypts and encodes the
 * body. toResponse keeps an UploadResponse built from the decrypted reply.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 프로필 API - 프로필 업로드 프로토콜
 *
 * @see ProfileApi
 */
class Upload : ProfileApi() {
    // response
    lateinit var response: UploadResponse
        /**
         * Set only by toResponse, so reading it earlier throws, as for any unset lateinit
         * property.
         */
        private set

    /**
     * comstructor. 서버로 보낼 파라미터를 설정한다.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_idp_id)
        // profile_img is sent here, whereas the image-file upload call sends image_data in its
        // place.
        jsonBody.put(HiveKeys.KEY_profile_img)
        jsonBody.put(HiveKeys.KEY_profile_name)
    }

    /**
     * core request 빌드
     *
     * @return core request객체
     * @see ProfileApi.toCoreRequest
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.upload

        return super.toCoreRequest()
    }

    /**
     * core response 빌드
     *
     * @param coreResponse core response
     * @see ProfileApi.toResponse
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // UploadResponse adds no fields, so resultCode and resultMsg from ProfileApiResponse are
        // its whole result.
        response = UploadResponse(coreResponse)
    }

    /**
     * 프로필 업로드 프로토콜의 응답
     *
     * @see ProfileApi.ProfileApiResponse
     */
    class UploadResponse(coreResponse: Response) : ProfileApi.ProfileApiResponse(coreResponse)
}
