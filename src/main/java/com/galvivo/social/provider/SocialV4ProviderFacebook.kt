/*
 * Adapts the Facebook social layer to the SocialV4 provider interface as a single object that
 * registers itself. Most calls go to SocialFacebookImpl.getInstance(). Along the way it copies
 * profile and message fields between the two model types and wraps listeners so that a null or
 * empty response string reaches the caller as an empty string. The handle...Scheme methods reply
 * with a JSONObject that carries service, type and error_code. Photo sharing first connects if
 * needed, then launches a host activity that picks a gallery picture, shows the share dialog and
 * reports the outcome through the listener.
 */
package com.galvivo.social.provider

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.SocialFacebook
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.HivePicture
import com.galvivo.social.SocialFacebookImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Being a Kotlin object, there is one instance for the process, and its init block runs on first
 * access.
 */
object SocialV4ProviderFacebook : SocialV4ProviderAdapter(SocialV4.ProviderType.FACEBOOK) {
    init {
        // Adds this instance to the adapter's providerMap under FACEBOOK, so that a lookup by
        // provider type finds it once the object has been touched.
        providerMap[providerType] = this
    }

    /**
     * Written as the "service" field of every scheme JSON reply below.
     */
    override val serviceName: String
        get() = "facebook"
    /**
     * Always reports false for this provider.
     */
    override fun isRunningInCloud(): Boolean {
        return false
    }

    override fun disconnect() {
        SocialFacebookImpl.getInstance().disconnect();
    }
    /**
     * Converts each ProfileFacebook into a SocialV4FacebookProfile. Null uid, email, username or
     * image URL becomes "", so callers get non-null strings.
     */
    override fun getFacebookFriends(listener: SocialV4FacebookProfileListener) {
        LoggerImpl.i("ProviderFacebook getFacebookFriends");

        SocialFacebookImpl.getInstance().getFriends { result, profileFacebookList ->
            LoggerImpl.i("ProviderFacebook getFacebookFriends onProfile");
            val profileList: ArrayList<SocialV4FacebookProfile> = ArrayList<SocialV4FacebookProfile>()
            // A null list from the impl is not an error here. The listener still gets the original
            // result with an empty list.
            if (profileFacebookList != null) {
                for (p: SocialFacebook.ProfileFacebook in profileFacebookList) {
                    val profileFacebook: SocialV4FacebookProfile = SocialV4FacebookProfile()
                    profileFacebook.uid = p.uid ?: ""
                    profileFacebook.email = p.email ?: ""
                    profileFacebook.username = p.username ?: ""
                    profileFacebook.profileImageUrl = p.profileImageUrl ?: ""

                    profileList.add(profileFacebook)
                }
            }
            // The result is passed through unchanged, so a failed lookup still delivers whatever
            // profiles were converted, usually none.
            listener.onProfile(result, profileList);
        }
    }
    /**
     * Same conversion as getFacebookFriends, except that fields are copied as they stand, with no
     * "" default for nulls.
     */
    override fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) {
        SocialFacebookImpl.getInstance().getMyProfile { result, profileFacebookList ->
            val profileList: ArrayList<SocialV4FacebookProfile> = ArrayList<SocialV4FacebookProfile>()

            if (profileFacebookList != null) {
                for (p: SocialFacebook.ProfileFacebook in profileFacebookList) {
                    val profileFacebook: SocialV4FacebookProfile = SocialV4FacebookProfile()
                    profileFacebook.uid = p.uid
                    profileFacebook.email = p.email
                    profileFacebook.username = p.username
                    profileFacebook.profileImageUrl = p.profileImageUrl

                    profileList.add(profileFacebook)
                }
            }

            listener.onProfile(result, profileList)
        }
    }
    /**
     * Builds the reply synchronously. error_code is always HUB_E_SUCCESS, and is_authorized is 1
     * or 0 from isConnected().
     */
    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val json = JSONObject()
        try {
            json.put("service", serviceName)
            json.put("type", "social/is_authorized")

            json.put("error_code", HUB_E_SUCCESS)
            json.put("is_authorized", if (isConnected()) 1 else 0)

        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:" + e.message)
        }
        listener.onResult(json);
    }
    /**
     * Disconnects only when currently connected. result is 1 if a disconnect was issued and 0 if
     * there was nothing to log out, while error_code stays HUB_E_SUCCESS either way.
     */
    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val json = JSONObject()
        try {
            json.put("service", serviceName)
            json.put("type", "social/logout")
            json.put("error_code", HUB_E_SUCCESS)

            if (isConnected()) {
                disconnect()
                json.put("result", 1)
            } else {
                json.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:" + e.message)
        }

        listener.onResult(json);
    }
    /**
     * Replies asynchronously from the friends callback, so the listener runs whenever getFriends
     * completes rather than before this method returns.
     */
    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getFriends { result, profileFacebookList ->
            val json = JSONObject()
            try {
                json.put("service", serviceName)
                json.put("type", "social/request_friends")

                if (result.isSuccess) {
                    // Only a list of exactly one profile gives uid and email. For example, three
                    // friends or an empty list both yield HUB_E_SOCIAL_NOTSUP, the same code as a
                    // failed request.
                    if (profileFacebookList == null || profileFacebookList.isEmpty() || profileFacebookList.size != 1) {
                        json.put("error_code", HUB_E_SOCIAL_NOTSUP)
                    } else {
                        val profile: SocialFacebook.ProfileFacebook =
                            profileFacebookList[0]
                        json.put("uid", profile.uid)
                        json.put("email", profile.email)
                        json.put("error_code", HUB_E_SUCCESS)
                    }
                } else {
                    json.put("error_code", HUB_E_SOCIAL_NOTSUP)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestFriendsScheme e:" + e.message)
            }

            listener.onResult(json);
        }
    }
    /**
     * Same reply shape as the friends scheme, but driven by getMyProfile. A list of exactly one
     * profile is required to report uid and email.
     */
    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile { result, profileFacebookList ->
            val json = JSONObject()
            try {
                json.put("service", serviceName)
                json.put("type", "social/request_user_profile")

                if (result.isSuccess) {
                    if (profileFacebookList == null || profileFacebookList.isEmpty() || profileFacebookList.size != 1) {
                        json.put("error_code", HUB_E_SOCIAL_NOTSUP)
                    } else {
                        val profile: SocialFacebook.ProfileFacebook = profileFacebookList[0]
                        json.put("uid", profile.uid)
                        json.put("email", profile.email)
                        json.put("error_code", HUB_E_SUCCESS)
                    }
                } else {
                    json.put("error_code", HUB_E_SOCIAL_NOTSUP)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserProfileScheme e:" + e.message)
            }
            listener.onResult(json);
        }
    }
    /**
     * getMyProfile serves only as a success check, and its profile list is ignored. The token and
     * application id are read from the impl afterwards.
     */
    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile { result, profileFacebookList ->
            val json = JSONObject()
            try {
                json.put("service", serviceName)
                json.put("type", "social/request_user_token")

                if (result.isSuccess) {
                    json.put("token", SocialFacebookImpl.getInstance().accessToken)
                    json.put("appid", SocialFacebookImpl.getInstance().applicationId)
                    json.put("error_code", HUB_E_SUCCESS)
                } else {
                    // This failure uses HUB_E_INVALID, unlike the profile schemes, which report
                    // HUB_E_SOCIAL_NOTSUP.
                    json.put("error_code", HUB_E_INVALID)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserTokenScheme e:" + e.message)
            }
            listener.onResult(json);
        }
    }
    /**
     * Returns the impl's integer unchanged. The wrapper only turns a null or empty responseData
     * into "" before calling the listener.
     */
    override fun isAuthorized(listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().isAuthorized(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseData: String?) {
                if (responseData == null || responseData.isEmpty()) {
                    listener.onComplete(result, "");
                } else {
                    listener.onComplete(result, responseData);
                }
            }
        })
    }
    /**
     * Reads the impl's connection flag on every call. The scheme handlers and sharePhoto rely on
     * this value, not on isLogin.
     */
    override fun isConnected(): Boolean {
        return SocialFacebookImpl.getInstance().isConnected
    }
    /**
     * Uses the static SocialFacebookImpl.isLogin(), not the instance returned by getInstance().
     */
    override val isLogin: Boolean
        get() = SocialFacebookImpl.isLogin()
    /**
     * Return value and result come straight from the impl. Only responseData is normalised to "".
     */
    override fun logout(listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().logout(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseData: String?) {
                if (responseData == null || responseData.isEmpty()) {
                    listener.onComplete(result, "");
                } else {
                    listener.onComplete(result, responseData);
                }
            }
        })
    }
    /**
     * Forwards the content URL and the impl's ResultAPI unchanged to the caller's listener.
     */
    override fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {
        SocialFacebookImpl.getInstance().postFacebook(contentURL, object : SocialFacebook.PostFacebookListener {
            override fun onPostFacebook(result: ResultAPI) {
                listener.onPostFacebook(result);
            }
        })

    }
    /**
     * params may be null and is passed through as is. The reply string is normalised to "" when
     * null or empty.
     */
    override fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().queryWithParams(params, object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    /**
     * Connection is delegated to the impl. The returned int and the ResultAPI are passed through
     * unchanged.
     */
    override fun requestConnect(listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().requestConnect(object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    override fun requestInvitationList(listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().requestInvitationList(object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    /**
     * The null-or-empty check keeps callers from receiving a null string even though the impl's
     * listener allows one.
     */
    override fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().requestReceivedInvite(params, object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    /**
     * Same wrapping pattern as the other request methods. Only the absent-response case is
     * rewritten.
     */
    override fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().requestUserProfileImage(params, object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    override fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().requestUserTokenWithResponseCallback(object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    override fun sendBusinessModel(listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().sendBusinessModel(object : SocialFacebook.SocialRequestListener {
                override fun onComplete(result: ResultAPI, responseData: String?) {
                    if (responseData == null || responseData.isEmpty()) {
                        listener.onComplete(result, "");
                    } else {
                        listener.onComplete(result, responseData);
                    }
                }
            })
    }
    /**
     * Copies the four message fields into the impl's message type, then forwards the send result
     * unchanged.
     */
    override fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) {
        val socialFacebookMessage: SocialFacebook.SocialFacebookMessage = SocialFacebook.SocialFacebookMessage()
        socialFacebookMessage.recipients = messageContents.recipients
        socialFacebookMessage.data = messageContents.data
        socialFacebookMessage.dialogTitle = messageContents.dialogTitle
        socialFacebookMessage.message = messageContents.message

        SocialFacebookImpl.getInstance().sendMessageFacebook(socialFacebookMessage, object : SocialFacebook.SendMessageFacebookListener {
            override fun onSendMessageFacebook(result: ResultAPI) {
                listener.onSendMessageFacebook(result)
            }
        })
    }
    override fun setFacebookPermissions(jsonObject: JSONObject?, listener: SocialV4RequestListener):Int {
        return SocialFacebookImpl.getInstance().setFacebookPermissions(jsonObject, object : SocialFacebook.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseData: String?) {
                if (responseData == null || responseData.isEmpty()) {
                    listener.onComplete(result, "");
                } else {
                    listener.onComplete(result, responseData);
                }
            }
        })
    }
    /**
     * Decodes without line wrapping. Any exception, such as malformed Base64 or a null input
     * rejected by the decoder, is logged and turned into null. BitmapFactory can also return null
     * for bytes that are not an image.
     */
    fun convertStringToBitmap(encodedString: String?): Bitmap? {
        try {
            val encodeByte: ByteArray = Base64.decode(encodedString, Base64.NO_WRAP)
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
        } catch (e: Exception) {
            LoggerImpl.d("Failed convertStringToBitmap(). \nerror: " + e.message)
            return null
        }
    }
    /**
     * Reports exactly one outcome per path through listener.onShare, with the exception noted at
     * onDestroy. When not connected, it connects first and retries itself.
     */
    override fun sharePhoto(listener:SharePhotoListener) {
        // check connect, if not connect
        if (!SocialFacebookImpl.getInstance().isConnected) {
            LoggerImpl.i("ProviderFacebook is not connected")

            // Returns right after starting the connect. The share continues only from onSuccess
            // below.
            SocialFacebookImpl.getInstance()
                .connect(object : FacebookCallback<LoginResult> {
                    override fun onCancel() {
                        LoggerImpl.d("ProviderFacebook connect is canceled")
                        listener.onShare(
                            ResultAPI(
                                ResultAPI.CANCELED,
                                Code.SocialCancelConnect
                            )
                        )
                        // end of this service
                    }

                    // A connect error is reported with status CANCELED but code
                    // SocialResponseFailConnect and the error message.
                    override fun onError(error: FacebookException) {
                        LoggerImpl.d("ProviderFacebook connect is failed. error: " + error.message)
                        listener.onShare(
                            ResultAPI(
                                ResultAPI.CANCELED,
                                Code.SocialResponseFailConnect,
                                error.message
                            )
                        )
                        // end of this service
                    }

                    // A non-null access token restarts sharePhoto, which checks isConnected again
                    // before launching the share activity.
                    override fun onSuccess(result: LoginResult) {
                        if (result.accessToken != null) {
                            sharePhoto(listener)
                        } else {
                            LoggerImpl.d("ProviderFacebook connect was successful, but the accessToken is null")
                            listener.onShare(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    Code.SocialResponseFailConnect,
                                    "ProviderFacebook connect was successful, but the accessToken is null"
                                )
                            )
                            // end of this service
                        }
                    }
                })
            return
        }

        // launch an activity that hosts the ShareDialog
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object :
            OnActivityLifecycle() {
            // Stays true while a result is still owed to the listener. onDestroy uses it to detect
            // that the host activity ended before any outcome was reported.
            var isInProgress = true
            // Created on first use, which is the registerCallback call in onCreate. That same
            // instance then receives the results in onActivityResult.
            private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }
            // Clears isInProgress before forwarding to callbackManager. The share callback then
            // finishes the activity, and onDestroy must not report a second result.
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(activity, requestCode, resultCode, data)
                isInProgress = false
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }

            // Runs once the host activity exists. The dialog needs that activity, and the
            // callbacks finish it after reporting.
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                // create dialog and set callback
                val shareDialog = ShareDialog(activity)
                // Share outcomes reach these callbacks only through
                // callbackManager.onActivityResult, so forwarding in onActivityResult is required
                // for any of them to fire.
                shareDialog.registerCallback(
                    callbackManager,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onCancel() {
                            LoggerImpl.i("Cancel Facebook sharePhotoContent")
                            listener.onShare(
                                ResultAPI(
                                    ResultAPI.CANCELED,
                                    Code.SocialCancelSharePhoto
                                )
                            )
                            activity.finish()
                        }

                        override fun onError(error: FacebookException) {
                            LoggerImpl.i("Failed Facebook sharePhotoContent")
                            listener.onShare(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    Code.SocialResponseFailSharePhoto,
                                    error.message
                                )
                            )
                            activity.finish()
                        }

                        override fun onSuccess(result: Sharer.Result) {
                            LoggerImpl.i("Success Facebook sharePhotoContent")
                            listener.onShare(
                                ResultAPI(
                                    ResultAPI.SUCCESS,
                                    Code.Success
                                )
                            )
                            activity.finish()
                        }
                    })


                // Checks whether the dialog can show photo content before asking for a picture.
                // Otherwise the user would pick an image that could never be shared.
                if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                    // The arguments are passed as shown to the gallery picker. The picture comes
                    // back as a Base64 string in the listener.
                    HivePicture.getPictureFromGallery(
                        2048,
                        "PNG",
                        100,
                        object : HivePicture.HivePictureResultListener{
                            override fun onHivePictureResult(
                                result: ResultAPI,
                                base64encodeString: String?
                            ) {
                                val errorCode = result.errorCode
                                if (errorCode == ResultAPI.SUCCESS) {
                                    // Decodes the Base64 string into a bitmap and wraps it as the
                                    // single photo of the share content.
                                    val photo: SharePhoto = SharePhoto.Builder()
                                        .setBitmap(
                                            convertStringToBitmap(base64encodeString)
                                        )
                                        .build()
                                    val content = SharePhotoContent.Builder().addPhoto(photo).build()
                                    // isInProgress stays true here, because the outcome now comes
                                    // from the dialog callbacks after onActivityResult.
                                    shareDialog.show(content)
                                } else if (errorCode == ResultAPI.CANCELED) {
                                    // end of this service
                                    isInProgress = false
                                    // A cancelled pick ends the flow. isInProgress is cleared
                                    // first so that finishing the activity does not also trigger
                                    // the onDestroy failure report.
                                    LoggerImpl.d("Canceled to get picture from gallery.")
                                    listener.onShare(
                                        ResultAPI(
                                            ResultAPI.CANCELED,
                                            Code.SocialCancelGetPictureFromGallery
                                        )
                                    )
                                    activity.finish()
                                } else {
                                    // end of this service
                                    isInProgress = false
                                    // Any status other than SUCCESS or CANCELED is reported as a
                                    // gallery failure, and the activity is finished.
                                    LoggerImpl.d("Failed to get picture from gallery.")
                                    listener.onShare(
                                        ResultAPI(
                                            ResultAPI.RESPONSE_FAIL,
                                            Code.SocialResponseFailGetPictureFromGallery
                                        )
                                    )
                                    activity.finish()
                                }
                            }
                        }
                    )
                } else {
                    // end of this service
                    isInProgress = false
                    // Without photo support, the flow ends at once with
                    // SocialResponseFailSharePhoto and no message.
                    LoggerImpl.d("Failed Facebook sharePhotoContent. ShareDialog can not show")
                    listener.onShare(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            Code.SocialResponseFailSharePhoto
                        )
                    )
                    activity.finish()
                }
            }

            // If the activity is destroyed, for example by the system, while a result is still
            // owed, the listener gets a failure so the caller is not left waiting.
            override fun onDestroy(activity: Activity) {
                // if destroy ShareDialog's activity by system when ShareDialog was in progress.
                if (isInProgress) {
                    LoggerImpl.d("ShareDialog's activity destroy")
                    listener.onShare(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            Code.SocialResponseFailSharePhoto,
                            "ShareDialog's activity destroy"
                        )
                    )
                }
                // The super call comes after the report, so the listener is notified before the
                // base lifecycle teardown runs.
                super.onDestroy(activity)
            }
        })
    }
    /**
     * Builds the same message type as sendMessageFacebook from the invite contents, and forwards
     * the result and the invited user list, which may be null, unchanged.
     */
    override fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {
        val socialFacebookMessage: SocialFacebook.SocialFacebookMessage = SocialFacebook.SocialFacebookMessage()
        socialFacebookMessage.recipients = inviteContents.recipients
        socialFacebookMessage.data = inviteContents.data
        socialFacebookMessage.dialogTitle = inviteContents.dialogTitle
        socialFacebookMessage.message = inviteContents.message

        SocialFacebookImpl.getInstance().showInvitationDialog(socialFacebookMessage, object : SocialFacebook.ShowInvitationDialogListener {
            override fun onShowInvitationDialog(result: ResultAPI, invitedUserList: List<String>?) {
                listener.onShowInvitationDialog(result, invitedUserList)
            }
        })
    }
}
