package com.galvivo.authv4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceActionType
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4ShowTermsListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4InProgress
import com.galvivo.ResultAPI.Code.AuthV4InvalidParam
import com.galvivo.ResultAPI.Code.AuthV4NotInitialized
import com.galvivo.ResultAPI.Code.AuthV4SessionExist
import com.galvivo.ResultAPI.Code.AuthV4SessionNotExist
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity

internal object AuthV4Impl {
    private val mainLooperHandler = Handler(Looper.getMainLooper())

    private var isSetup = false

    private var isInProgressSign = false
    private var isInProgressTerms = false

    class Agreement : DataModel, Parcelable {
        @Suppress("unused")
        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            /**
             * Lookup table from wire string to enum, so "require" gives REQUIRE and "option" gives
             * OPTION; any other key gives null.
             */
            companion object {
                private val map: HashMap<String, ViewMode> = hashMapOf<String, ViewMode>()

                init {
                    for (item: ViewMode? in ViewMode.values()) {
                        map[item!!.value] = item
                    }
                }

                fun getViewMode(key: String?): ViewMode? {
                    return map[key]
                }
            }
        }

        constructor(source: Parcel) : super() {
            readFromParcel(source)
        }

        /**
         * Reads in the same order writeToParcel writes: did, country, show, view mode, type, url,
         * groupCode, version, reviewUrl, scheme. agreementExUrl and parameter are not parcelled
         * and come back null.
         */
        private fun readFromParcel(source: Parcel) {
            did = source.readString()
            country = source.readString()
            // show travels as an Int, 1 for true and 0 for false, because it is written with
            // writeInt.
            show = source.readInt() == 1
            // An unknown or null view mode string yields a null VIEWMODE rather than an exception,
            // since getViewMode is a plain map lookup.
            VIEWMODE = ViewMode.getViewMode(source.readString())
            type = source.readString()
            url = source.readString()
            groupCode = source.readString()
            version = source.readInt()
            reviewUrl = source.readString()
            scheme = source.readString()
        }

        var did: String? = null
        var country: String? = null
        var show = false
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        var version = 0

        var reviewUrl: String? = null
        var scheme: String? = null
        var agreementExUrl: String? = null
        var parameter: Map<String, String>? = null

        override fun toString(): String {
            return """
                Agreement : 
                  did: $did
                  country: $country
                  show: $show
                  VIEWMODE: $VIEWMODE
                  type: $type
                  url: $url
                  groupCode: $groupCode
                  version: $version
                  reviewUrl: $reviewUrl
                  scheme: $scheme
                
                """.trimIndent()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here must match readFromParcel exactly, since a Parcel is read back
         * positionally; reordering or inserting a field on one side only shifts every later value.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            dest.writeInt(if (show) 1 else 0)
            // A null VIEWMODE is written as a null string, which getViewMode maps back to null on
            // read.
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?, url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?) {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version

            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }
        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?,
                    url: String?, groupCode: String?, version: Int, reviewUrl: String?,
                    scheme: String?, agreementExUrl: String?) {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version

            this.reviewUrl = reviewUrl
            this.scheme = scheme
            this.agreementExUrl = agreementExUrl
        }

        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }

    class AuthV4MaintenanceInfoInternal(
        title: String,
        message: String,
        htmlMessage: String,
        button: String,
        action: AuthV4MaintenanceActionType,
        url: String,
        remainingTime: Int,
        startDate: String,
        endDate: String,
        customerButton: String,
        customerLink: String
    ) : AuthV4MaintenanceInfo(title, message, button, action, url, remainingTime, startDate, endDate, customerButton, customerLink) {
        var htmlMessage = ""
        enum class AuthV4MaintenanceDialogType(val value: Int) {
            UNDEFINED(-1),
            DEFAULT(0),
            BLACKLIST(1);
            val stringValue: String get() = this.value.toString()
            companion object {
                // Only 0 and 1 map to a type; UNDEFINED (-1) and every other value give null here.
                fun findValue(value: Int): AuthV4MaintenanceDialogType? {
                    return when (value) {
                        0 -> DEFAULT
                        1 -> BLACKLIST
                        else -> null
                    }
                }
            }
        }
        var dialogType = AuthV4MaintenanceDialogType.DEFAULT

        /**
         * dialogType is always BLACKLIST for this class, overriding the DEFAULT initializer above,
         * because the init block runs after property initializers in declaration order.
         */
        init {
            this.htmlMessage = htmlMessage
            this.dialogType = AuthV4MaintenanceDialogType.BLACKLIST
        }
    }

    @Synchronized
    fun signOut(listener: AuthV4SignOutListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[signOut] Need AuthV4 setup first")
            onSignOutFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[signOut] Need AuthV4 setup first"), mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[signOut] Sign is already in progress")
            onSignOutFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[signOut] Sign is already in progress"), mtdName, listener)
            return
        }

        // The flag is set before the stored player info is cleared, so a signIn or another signOut
        // arriving while providers log out is answered with IN_PROGRESS.
        isInProgressSign = true
        // The in-memory and persisted session are both dropped before provider logout, so the
        // local session is gone even if a provider logout later fails.
        playerInfo = null
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
        Property.INSTANCE.writeProperties()

        // Completion is reported only from the logout callback; onSignOutFinish is expected to
        // clear the in-progress flag.
        AuthV4ProviderAdapter.allLogout {
            onSignOutFinish(it, mtdName, listener)
        }
    }

    fun showTerms(listener: AuthV4ShowTermsListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[showTerms] Need AuthV4 setup first.")
            // The not-set-up result is posted to the main looper, so the listener is called
            // asynchronously on the main thread even when showTerms is called from elsewhere.
            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(result)
            }
            return
        }

        if (isInProgressTerms) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] is in progress.")
            // Unlike the other early exits, the in-progress result is delivered synchronously on
            // the caller's thread.
            listener.onAuthV4ShowTerms(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[showTerms] is in progress."))
            return
        }

        // Cleared again only in showTermsCallback on failure or when no terms need showing; on the
        // review path it stays set until the confirm callback runs.
        isInProgressTerms = true
        val reviewUrl = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL)
        LoggerImpl.d(AuthV4.TAG, "[showTerms] reviewUrl: $reviewUrl")
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), showTermsCallback(reviewUrl, mtdName, listener))
    }

    private fun showTermsCallback(reviewUrl: String, fApiName: String, listener: AuthV4ShowTermsListener): HiveCallback<AgreementResult?> = HiveCallback { result ->
        LoggerImpl.d(AuthV4.TAG, "[showTermsCallback] result: $result")
        // A failed first UI result ends the flow and releases the in-progress flag before
        // notifying the listener.
        if (result.isFailure) {
            isInProgressTerms = false
            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(result)
            }
            return@HiveCallback
        }

        // A successful result is assumed to carry data; a null data here throws.
        val agreement = result.data!!.getAgreement()
        if (agreement != null && agreement.show == true) {
            // Terms are shown a second time at reviewUrl, and confirmReviewed is called whatever
            // uiResult holds.
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), HiveCallback { uiResult: ResultAPI? ->
                LoggerImpl.d(AuthV4.TAG, "[showTermsCallback] HiveUiActivity uiResult: $uiResult")
                MemberImpl.confirmReviewed(showTermsConfirmCallback(agreement.type, fApiName, listener))
            }, reviewUrl)
        } else {
            // Nothing to show: the flow ends with SUCCESS_WITHOUT_OP rather than an error.
            isInProgressTerms = false
            val resultMessage = "[showTerms] Does not require agree terms."
            val retResult = ResultAPI(
                ResultAPI.SUCCESS_WITHOUT_OP,
                ResultAPI.Code.AuthV4SuccessWithoutOp,
                resultMessage
            )
            LoggerImpl.w(AuthV4.TAG, resultMessage)
            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(retResult)
            }
        }
    }

    @Synchronized
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) = signIn(providerType, null, listener)

    @Synchronized
    fun signIn(providerType: ProviderType, tokenFromWeb: String?, listener: AuthV4SignInListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[SignIn] Need AuthV4 setup first"), null, mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[SignIn] Sign is already in progress"), null, mtdName, listener)
            return
        }

        // Whether a session exists is decided from the persisted serialized player info, not from
        // the in-memory playerInfo.
        val curPlayerInfo = PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        // An explicit provider sign-in needs no stored session, and AUTO needs one; either
        // mismatch returns INVALID_PARAM before the in-progress flag is set.
        if (curPlayerInfo != null && providerType != ProviderType.AUTO) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Exist remain session. please SignOut first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionExist, "[SignIn] Exist remain session. please SignOut first."), null, mtdName, listener)
            return
        }

        if (curPlayerInfo == null && providerType == ProviderType.AUTO) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Does not exist remain session. please SignIn Provider.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionNotExist, "[SignIn] Does not exist remain session. please SignIn Provider."), null, mtdName, listener)
            return
        }

        // Set only after every precondition passes, so rejected calls never leave the flag stuck.
        isInProgressSign = true
        when (providerType) {
            ProviderType.APPLE,
            ProviderType.FACEBOOK,
            ProviderType.GOOGLE,
            ProviderType.HIVE,
            ProviderType.QQ,
            ProviderType.VK,
            ProviderType.WECHAT,
            ProviderType.SIGNIN_APPLE,
            ProviderType.WEIBO -> signInProvider(mtdName, providerType, listener)
            ProviderType.GUEST -> {
                // A null, empty or whitespace-only web token counts as absent.
                if (tokenFromWeb == null || tokenFromWeb.isBlank()) {
                    // Without a web token, a reCAPTCHA token is requested through the Google provider
                    AuthV4ProviderAdapter.getInstance(ProviderType.GOOGLE)?.let {
                        it.executeRecaptcha { recaptchaToken ->
                            internalSignInGuest(mtdName, recaptchaToken, listener)
                        }
                    } ?: run {
                        internalSignInGuest(mtdName, null, listener)
                        LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] Google Provider is null.")
                    }
                } else {
                    LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")
                    internalSignInGuest(mtdName, tokenFromWeb, listener)
                }
            }
            ProviderType.AUTO -> internalSignInPlayer(mtdName, listener)
            else -> signInProvider(mtdName, providerType, listener)
        }
    }

    @Synchronized
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignInWithName] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[SignInWithName] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[SignInWithName] Need AuthV4 setup first"), null, mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[SignInWithName] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[SignInWithName] Sign is already in progress"), null, mtdName, listener)
            return
        }

        // A blank or null key is rejected before the session check, and the message includes the
        // key as given.
        if (authKey == null || authKey.isBlank()) {
            val fDesc = "[SignInProvider] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.w(AuthV4.TAG, fDesc)
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4InvalidParam, fDesc), null, mtdName, listener)
            return
        }

        val curPlayerInfo = PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (curPlayerInfo != null) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Exist remain session. please SignOut first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionExist, "[SignIn] Exist remain session. please SignOut first."), null, mtdName, listener)
            return
        }

        // The flag is set only after validation; processGamerId's callback chain is responsible
        // for finishing the sign-in.
        isInProgressSign = true
        processGamerId(authKey, mtdName, listener)
    }

    fun onStart(activity: Activity) = Unit

    fun onStop(activity: Activity) = Unit


    private fun processGamerId(authKey: String, fApiName: String, listener: AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(authKey, processGamerIdCallback(authKey, fApiName, listener))
    }
}
