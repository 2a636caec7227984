/*
 * Builds the profile image upload call. It shares the profile upload key set but carries
 * image_data in place of profile_img. toCoreRequest sets the uploadFile URL before ProfileApi
 * signs, encrypts and encodes the whole body, and toResponse stores the decrypted reply.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 프로필 API - 프로필 이미지 업로드 프로토콜
 *
 * @see ProfileApi
 */
class UploadFile : ProfileApi() {
    // response
    lateinit var response: UploadFileResponse
        /**
         * Assigned only in toResponse, so an earlier read throws.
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
        jsonBody.put(HiveKeys.KEY_profile_name)
        // The image data travels inside the same JSON body, so it is hashed, encrypted and
        // Base64-encoded along with every other field.
        jsonBody.put(HiveKeys.KEY_image_data)
    }

    /**
     * core request 빌드
     *
     * @return 빌드한 core request객체
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.uploadFile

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
        // UploadFileResponse adds nothing to ProfileApiResponse, so success means resultCode is 0
        // or more.
        response = UploadFileResponse(coreResponse)
    }


    /**
     * 프로필 이미지 업로드 프로토콜의 응답
     *
     * @see ProfileApi.ProfileApiResponse
     */
    class UploadFileResponse(coreResponse: Response) :
        ProfileApi.ProfileApiResponse(coreResponse)
}
