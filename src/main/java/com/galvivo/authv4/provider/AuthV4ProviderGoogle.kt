/*
 * Connects the auth layer to Google Sign-In and Play Games as one shared provider object. A login
 * first builds the sign-in client on demand, then tries silent sign-in and falls back to the
 * sign-in activity, whose result comes back through onResult. On connect it creates the Games
 * clients, fetches the Games player id, and saves that id and the server auth code in Property
 * under the Google account id before the pending listener is told. Listeners and request codes
 * live in fields: each listener is cleared after it fires, and each launched activity gets a fresh
 * random code that onResult matches against. Achievement, leaderboard and profile calls all
 * require the connected state.
 */
package com.galvivo.authv4.provider

import android.content.Intent

import com.prilerex.hivecore.startActivityForResultCatching
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.tasks.Task
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.recaptcha.Recaptcha
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.ui.Resource

import java.security.SecureRandom

/**
 * Being an object, every field below is process-wide state, so a second login started before the
 * first completes replaces the stored listener.
 */
object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {
	val TAG: String = AuthV4ProviderGoogle::class.java.simpleName

	/**
	 * Keys looked up in providerJsonObject for the server client id and the Play app id.
	 */
	private const val KEY_googleServerClientId = "@serverClientId"
	private const val KEY_googlePlayAppId = "@playAppId"

	/**
	 * Property keys are a prefix plus the Google account id, e.g. account id 123 gives
	 * playerId@123 and authCode@123.
	 */
	private const val PLAYER_ID_PREFIX_KEY = "playerId@"
	private const val AUTH_CODE_PREFIX_KEY = "authCode@"

	/**
	 * Resolved once, on first read, in this order: the hivecore Configuration value if not null or
	 * blank, then the provider JSON value if not blank, then the string resource, then an empty
	 * string.
	 */
	private val GOOGLE_SERVER_CLIENT_ID: String by lazy {
		(com.prilerex.hivecore.Configuration.googleServerClientId.takeUnless { it.isNullOrBlank() }
			?: providerJsonObject.optString(KEY_googleServerClientId, "").takeIf { it.isNotBlank() })
			?: Resource.getString("google_server_client_id").orEmpty()
	}

	/**
	 * Reading this copies the value into myProviderInfo.providerAppId, but only on the first read,
	 * so providerAppId stays unset until isProvisionalKey or onStart touches it.
	 */
	internal val GOOGLE_PLAY_APP_ID: String by lazy {
		return@lazy providerJsonObject.optString(KEY_googlePlayAppId, "").also {
			myProviderInfo.providerAppId = it
		}
	}

	/**
	 * Set by onConnected and cleared by onStop; userToken and getProfile read it.
	 */
	private var mGoogleSignInAccount: GoogleSignInAccount? = null
	/**
	 * Both are assigned only by initialize(); read them only after isInitialized is true.
	 */
	private lateinit var mGoogleSignInClient: GoogleSignInClient
	private lateinit var mGoogleSignInOptions: GoogleSignInOptions

	/**
	 * Built in onConnected. onDisconnected nulls the achievements and leaderboards clients but
	 * leaves the players and games clients as they are.
	 */
	private var mAchievementsClient: AchievementsClient? = null
	private var mLeaderboardsClient: LeaderboardsClient? = null
	private var mPlayersClient: PlayersClient? = null
	private var mGamesClient: GamesClient? = null

	/**
	 * One-shot callbacks: each is set just before an async step and set to null right after it
	 * fires.
	 */
	private var mLoginListener: ProviderLoginListener? = null
	private var mLogoutListener: ProviderLogoutListener? = null
	private var mInternalConnectedListener: InternalConnectedListener? = null
	private var googleAchievementsListener: ProviderGoogle.GoogleAchievementsListener? = null
	private var googleLeaderboardsListener: ProviderGoogle.GoogleLeaderboardsListener? = null

	/**
	 * The negative starting values cannot equal a generated code, so onResult matches nothing
	 * until an activity is launched. Each launch replaces the code, so only the latest launch of
	 * each kind is recognized.
	 */
	private var mRequestCodeSignIn = -1
	private var mRequestCodeAchievement = -2
	private var mRequestCodeLeaderboards = -3

	/**
	 * nextInt(65500) yields a value from 0 to 65499.
	 */
	private fun generatorRequestCode(): Int {
		return SecureRandom().nextInt(65500).let { if (it < 0) -it else it }
	}

	/**
	 * Reads the status code from the task's ApiException; when the task has no exception the
	 * result is -99.
	 */
	private fun getTaskErrorCode(task: Task<out Any?>): Int =
		(task.exception as ApiException?)?.statusCode ?: -99

	/**
	 * The first read builds the client. If initialize() fails, every later read tries again.
	 */
	private val isInitialized: Boolean
		get() = this::mGoogleSignInClient.isInitialized || initialize()

	private fun logTaskError(task: Task<out Any?>) {
		val errorCode = getTaskErrorCode(task)
		val s = CommonStatusCodes.getStatusCodeString(errorCode)
		LoggerImpl.d(TAG, "TaskError: $s")
	}

	/**
	 * Runs after a sign-in has succeeded. Login success is reported only from the player-id
	 * callback below, not when this method returns.
	 */
	private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
		LoggerImpl.i(TAG, "GoogleSignIn : call onConnected()")
		mGoogleSignInAccount = googleSignInAccount

		mAchievementsClient = Games.getAchievementsClient(Configuration.context, googleSignInAccount)
		mLeaderboardsClient = Games.getLeaderboardsClient(Configuration.context, googleSignInAccount)
		mGamesClient = Games.getGamesClient(Configuration.context, googleSignInAccount).also {
			// Uses the content view of the most recent activity as the anchor for Games popups.
			it.setViewForPopups(HiveActivity.getRecentActivity().findViewById(android.R.id.content))
		}
		mPlayersClient = Games.getPlayersClient(Configuration.context, googleSignInAccount).also {
			// The player id request is asynchronous, so the pending internal listener fires from
			// inside this callback.
			it.currentPlayerId.addOnCompleteListener { task ->
				if (task.isSuccessful) {
					val googleOnGoogle = googleSignInAccount.id
					val googleGamesPlayerId = task.result
					val authCode = googleSignInAccount.serverAuthCode

					// All three values must be non-blank. If any is missing, the connect is
					// treated as failed even though the task succeeded.
					if (!googleOnGoogle.isNullOrBlank() && !googleGamesPlayerId.isNullOrBlank() && !authCode.isNullOrBlank()) {
						// Saved so that getGooglePlayerId can return them later without a live
						// connection.
						Property.INSTANCE.apply {
							setValue("${PLAYER_ID_PREFIX_KEY}$googleOnGoogle", googleGamesPlayerId)
							setValue("${AUTH_CODE_PREFIX_KEY}$googleOnGoogle", authCode)
							writeProperties()
						}

						// This is the only place in this object that sets isLogIn to true.
						isLogIn = true
						LoggerImpl.iL(TAG, "GoogleSignIn : call onConnected() - \nGoogleSignInAccountId (Provider UserId) : $googleOnGoogle\nGoogleGamesPlayerId : $googleGamesPlayerId")
						mInternalConnectedListener?.onSuccess(googleSignInAccount)
						mInternalConnectedListener = null
					} else {
						logTaskError(task)
						// Disconnecting before onFailure means the listener sees the logged-out
						// state. It also answers any pending logout listener.
						this.onDisconnected()
						mInternalConnectedListener?.onFailure()
						mInternalConnectedListener = null
					}
				} else {
					onDisconnected()
					mInternalConnectedListener?.onFailure()
					mInternalConnectedListener = null
				}
			}
		}
	}
	/**
	 * Clears the login state. It also reports SUCCESS to any pending logout listener, including
	 * when it runs because a connect failed.
	 */
	private fun onDisconnected() {
		LoggerImpl.i(TAG, "GoogleSignIn : Call onDisconnected()")
		mAchievementsClient = null
		mLeaderboardsClient = null
		myProviderInfo.providerUserId = ""
		isLogIn = false
		mLogoutListener?.onProviderLogoutListener(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
		mLogoutListener = null
	}

	/**
	 * Launches the sign-in UI under a new request code. The outcome comes back through onResult,
	 * matched against mRequestCodeSignIn.
	 */
	private fun signInInteractively() {
		LoggerImpl.i(TAG, "GoogleSignIn : call signInInteractively()")

		val requestCode = generatorRequestCode()
		mRequestCodeSignIn = requestCode
		HiveActivity.getRecentActivity().startActivityForResultCatching(
			mGoogleSignInClient.signInIntent,
			requestCode
		)
	}

	private fun signInSilently(internalConnectedListener: InternalConnectedListener) {
		LoggerImpl.i(TAG, "GoogleSignIn : call signInSilently()")
		// Stored first so that whichever path finishes the connect, onConnected or onResult, can
		// fire it.
		mInternalConnectedListener = internalConnectedListener

		// When already connected, the last signed-in account is reused to rebuild the Games
		// clients and fetch the player id again.
		if (isConnected && mGoogleSignInAccount != null) {
			LoggerImpl.i(TAG, "GoogleSignIn : signInSilently() - Already signed in")
			GoogleSignIn.getLastSignedInAccount(HiveActivity.getRecentActivity())?.let {
				onConnected(it)
			}
		} else {
			// A failed silent sign-in, or one whose result is null, falls back to the interactive
			// UI.
			mGoogleSignInClient.silentSignIn().addOnCompleteListener { task ->
				if (task.isSuccessful) {
					LoggerImpl.i(TAG, "GoogleSignIn : success signInSilently()")
					(task.result)?.let(::onConnected) ?: signInInteractively()
				} else {
					LoggerImpl.i(null, "GoogleSignIn : failure signInSilently()")
					signInInteractively()
				}
			}
		}
	}

	/**
	 * isConnected is checked before isInitialized; isConnected already tries to build the client
	 * itself. A sign-out success goes through onDisconnected, which answers the logout listener.
	 */
	private fun signOut() {
		LoggerImpl.i(TAG, "GoogleSignIn : Call signOut()")
		if (isConnected && isInitialized) {
			mGoogleSignInClient.signOut().addOnCompleteListener { task ->
				if (task.isSuccessful) {
					onDisconnected()
				} else {
					this.logTaskError(task)
					mLogoutListener?.onProviderLogoutListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLogout))
					mLogoutListener = null
				}
			}
		} else {
			LoggerImpl.i(TAG, "GoogleSignIn : Nothing to signOut()")
			// Nothing was signed in, so the logout listener gets a default ResultAPI instead of a
			// failure.
			mLogoutListener?.onProviderLogoutListener(ResultAPI())
			mLogoutListener = null
		}
	}

	private fun toMainThread(result: ResultAPI, listener: ProviderGoogle.GoogleAchievementsListener) {
		toMainThread(result, listener, null)
	}

	private fun toMainThread(result: ResultAPI, listener: ProviderGoogle.GoogleLeaderboardsListener) {
		toMainThread(result, null, listener)
	}

	/**
	 * Each overload passes one listener and null for the other, so only the given one is called,
	 * always on the main-thread handler.
	 */
	private fun toMainThread(
		result: ResultAPI,
		achievementsListener: ProviderGoogle.GoogleAchievementsListener?,
		leaderboardsListener: ProviderGoogle.GoogleLeaderboardsListener?
	) {
		Companion.mainThreadHandler.post {
			achievementsListener?.onAchievementsResult(result)
				?: leaderboardsListener?.onLeaderboardsResult(result)
		}
	}

	/**
	 * These overloads pass a null listener, which selects the buffered, no-result Games calls.
	 */
	fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
		this.achievementsIncrement(incrementalAchievementId, value, null)
	}

	fun achievementsReveal(achievementId: String) {
		this.achievementsReveal(achievementId, null)
	}

	fun achievementsUnlock(achievementId: String) {
		this.achievementsUnlock(achievementId, null)
	}

	/**
	 * Any throwable from Recaptcha is reported to the listener as (-4, null), so the caller gets a
	 * callback either way.
	 */
	override fun executeRecaptcha(listener: (Int, String?) -> Unit) {
		try {
			Recaptcha.execute(listener)
		} catch (throwable: Throwable) {
			LoggerImpl.w("Execute Recaptcha failed: $throwable")
			listener(-4, null)
		}
	}

	/**
	 * Friend lists are not offered by this provider; the NOT_SUPPORTED result is posted to the
	 * main thread.
	 */
	override fun getFriends(listener: ProviderFriendsListener) {
		LoggerImpl.w(AuthV4.TAG, "[getFriends] Google is not supported provider.")
		Companion.mainThreadHandler.post {
			listener.onProviderFriendsListener(
				ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
					"[getFriends] Google is not supported provider."),
				null)
		}
	}

	/**
	 * Reads only the values saved by onConnected, not the live clients. The listener is called on
	 * the caller's thread.
	 */
	fun getGooglePlayerId(listener: ProviderGoogle.GooglePlayerIdListener) {
		val resultAPI = ResultAPI()
		val authPlayerInfo = AuthV4.getPlayerInfo()
		val idpInfo = authPlayerInfo?.providerInfoData
		var googleGamePlayerId = ""
		var googleGameAuthCode = ""

		if (authPlayerInfo != null && idpInfo != null) {
			val googleOnGoogleId = idpInfo[AuthV4.ProviderType.GOOGLE]?.providerUserId
			// A null providerUserId is interpolated as the text null, so the lookup finds nothing
			// and the default empty string is used.
			googleGamePlayerId = Property.INSTANCE.getValue("$PLAYER_ID_PREFIX_KEY$googleOnGoogleId", "")
			googleGameAuthCode = Property.INSTANCE.getValue("$AUTH_CODE_PREFIX_KEY$googleOnGoogleId", "")
		}

		// NOT_SUPPORTED is returned only when the id is blank and AuthV4Impl has no Google
		// provider. A blank id while a Google provider exists still gets the default result with
		// empty strings.
		val playerIdResult = if (googleGamePlayerId.isBlank() && !AuthV4Impl.hasGoogleProvider) {
			ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4GoogleNotSupported)
		} else {
			resultAPI
		}

		LoggerImpl.iL(TAG, "GoogleSignIn : getGooglePlayerId - \nGoogleGamesPlayerId : $googleGamePlayerId")
		listener.onPlayerIdResult(playerIdResult, googleGamePlayerId, googleGameAuthCode)
	}

	override fun getProfile() {
		this.getProfile(null)
	}

	/**
	 * Gives the account's ID token only while logged in and holding an account; otherwise null.
	 */
	override var userToken: String?
		get() = if (isLogIn && mGoogleSignInAccount != null) mGoogleSignInAccount!!.idToken else null
		set(value) { tokenSet = value }
	private var tokenSet: String? = null

	/**
	 * Returns false without touching the lateinit fields when Play services are unavailable. The
	 * options request email, id, profile, an ID token and a server auth code, both for
	 * GOOGLE_SERVER_CLIENT_ID, which is resolved here on the first call.
	 */
	fun initialize(): Boolean {
		LoggerImpl.i("GoogleSignIn : Create the Google Api Client with access to Games")
		if (!Android.isGooglePlayServicesAvailable(HiveActivity.getRecentActivity(), false)) return false
		try {
			mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestEmail()
				.requestId()
				.requestProfile()
				.requestIdToken(GOOGLE_SERVER_CLIENT_ID)
				.requestServerAuthCode(GOOGLE_SERVER_CLIENT_ID)
				.build()
			// The client is created with the most recent activity; any exception in building the
			// client is logged and turned into false.
			mGoogleSignInClient = GoogleSignIn.getClient(HiveActivity.getRecentActivity(), mGoogleSignInOptions)

			return true
		} catch (e: Exception) {
			LoggerImpl.e("GoogleSignIn : Create the Google Api Client failed. - $e")
			return false
		}
	}

	/**
	 * 현재 게임이 구글 클라우드에 등록되어 있는지 유무와 사용자가 구글에 동의하였는지 유무를 확인한다.
	 *
	 * @return 구글에 정상적으로 등록되어 있는지 유무
	 */
	val isConnected: Boolean
		get() {
			// && short-circuits, so mGoogleSignInOptions is read only after isInitialized has made
			// sure it is assigned. Connected also requires every requested scope to have been
			// granted.
			val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(HiveActivity.getRecentActivity())
			return googleSignInAccount != null && isInitialized
					&& GoogleSignIn.hasPermissions(googleSignInAccount, *mGoogleSignInOptions.scopeArray)
		}

	/**
	 * Both ids must be non-blank. Reading GOOGLE_PLAY_APP_ID here also fills providerAppId the
	 * first time.
	 */
	override fun isProvisionalKey(): Boolean = GOOGLE_PLAY_APP_ID.isNotBlank() && GOOGLE_SERVER_CLIENT_ID.isNotBlank()

	fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
		this.leaderboardsSubmitScore(leaderboardId, score, null)
	}

	/**
	 * Checks run in this order: Play services, keys, client creation. Each failure answers the
	 * listener at once with its own result code.
	 */
	override fun login(listener: ProviderLoginListener) {
		LoggerImpl.d(TAG, "GoogleSignIn: Login()")

		if (!Android.isGooglePlayServicesAvailable(HiveActivity.getRecentActivity(), true)) {
			listener.onProviderLoginListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleNotSupported))
			return
		}

		if (!this.isProvisionalKey()) {
			listener.onProviderLoginListener(
				ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
			)
			return
		} else if (isInitialized) {
			// Kept in a field so the anonymous callback below can clear it after one use.
			mLoginListener = listener
			signInSilently(object : InternalConnectedListener {
				override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
					// A null account id leaves providerUserId unchanged, but login is still
					// reported as successful.
					googleSignInAccount.id?.let {
						myProviderInfo.providerUserId = it
					}

					mLoginListener?.onProviderLoginListener(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
					mLoginListener = null
				}

				override fun onFailure() {
					mLoginListener?.onProviderLoginListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLogin))
					mLoginListener = null
				}
			})
		} else {
			listener.onProviderLoginListener(
				ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4GoogleNotSupported, "Create the Google Api Client failed.")
			)
		}
	}

	/**
	 * The listener is stored before signOut() because signOut's completion callbacks read it from
	 * the field.
	 */
	override fun logout(listener: ProviderLogoutListener) {
		LoggerImpl.d(TAG, "GoogleSignIn: Logout()")

		mLogoutListener = listener
		signOut()
	}

	/**
	 * when takes the first matching branch, so if two generated codes happen to be equal, the
	 * sign-in branch wins.
	 */
	override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
		super.onResult(requestCode, responseCode, intent)
		LoggerImpl.d(TAG, "GoogleSignIn : onResult responseCode= $responseCode, intent=$intent")

		when (requestCode) {
			mRequestCodeSignIn -> {
				GoogleSignIn.getSignedInAccountFromIntent(intent)
					.addOnCompleteListener { task ->
						if (task.isSuccessful) {
							// A successful task with a null account disconnects without a separate
							// failure call.
							task.result?.let { googleSignInAccount ->
								onConnected(googleSignInAccount)
							} ?: onDisconnected()
						} else {
							logTaskError(task)
							onDisconnected()
							mInternalConnectedListener?.onFailure()
							mInternalConnectedListener = null
						}
					}
			}
			mRequestCodeAchievement -> {
				// A response code of 10001 maps to AuthV4GoogleLogout. Any other code, including a
				// user cancel, reports a default ResultAPI. The stored listener is called
				// directly, not posted.
				val result = if (responseCode == 10001) {
					ResultAPI(ResultAPI.Code.AuthV4GoogleLogout, "")
				} else {
					ResultAPI()
				}
				googleAchievementsListener?.onAchievementsResult(result)
			}
			// Mirrors the achievements branch, using the leaderboards listener.
			mRequestCodeLeaderboards -> {
				val result = if (responseCode == 10001) {
					ResultAPI(ResultAPI.Code.AuthV4GoogleLogout, "")
				} else {
					ResultAPI()
				}
				googleLeaderboardsListener?.onLeaderboardsResult(result)
			}
		}
	}

	override fun onStart() {
		LoggerImpl.d(TAG, "GoogleSignIn: onStart()")
		super.onStart()

		// Only cached player info with a non-blank Google user id counts as a loaded provider.
		val authPlayerInfo = AuthV4Impl.playerInfo
		val idpInfo = authPlayerInfo?.providerInfoData
		val checkProviderLoad = authPlayerInfo != null && idpInfo?.get(AuthV4.ProviderType.GOOGLE)
			?.let { !it.providerUserId.isNullOrBlank() } == true

		// The silent re-check runs only when a check-provider listener is registered, the user is
		// logged in, a Google provider is loaded and a client can be built.
		if (isSetCheckProviderListener && isLogIn && checkProviderLoad && isInitialized) {
			signInSilently(object : InternalConnectedListener {
				override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
					googleSignInAccount.id?.let {
						// A change is reported only when a previous userId existed and differs
						// from the account now signed in. Failures are ignored.
						if (userId.isNotBlank() && userId != it) {
							LoggerImpl.d(TAG, "GoogleSignIn: notifyChangedProviderInfo()")
							notifyChangedProviderInfo(AuthV4.ProviderInfo(AuthV4.ProviderType.GOOGLE, it, GOOGLE_PLAY_APP_ID))
						}
					} ?: LoggerImpl.d(TAG, "mGoogleSignInAccountId is null")
				}

				override fun onFailure() {}
			})
		}
	}

	override fun onStop() {
		LoggerImpl.d(TAG, "GoogleSignIn: onStop()")
		// With the account dropped, userToken returns null and getProfile finds no data until the
		// next connect.
		this.mGoogleSignInAccount = null
		super.onStop()
	}


	/**
	 * The listener is kept for onResult. Failures while fetching the intent go straight to the
	 * listener; the not-connected and exception paths are posted to the main thread.
	 */
	fun showAchievements(listener: ProviderGoogle.GoogleAchievementsListener) {
		LoggerImpl.i(TAG, "GoogleSignIn : Call showAchievements()")
		googleAchievementsListener = listener
		if (this.isConnected) {
			try {
				// A new code for each launch, so results of an earlier launch no longer match.
				mRequestCodeAchievement = generatorRequestCode()
				val intentTask = mAchievementsClient?.achievementsIntent
				intentTask?.addOnCompleteListener { task ->
					if (task.isSuccessful) {
						HiveActivity.getRecentActivity()
							.startActivityForResult(task.result, mRequestCodeAchievement)
					} else {
						logTaskError(task)
						listener.onAchievementsResult(
							ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements)
						)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()

				toMainThread(
					ResultAPI(
						ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, e.toString()
					),
					listener
				)
			}
		} else {
			toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
		}
	}

	/**
	 * Same flow as showAchievements, using the leaderboards client, its listener and its request
	 * code.
	 */
	fun showLeaderboards(listener: ProviderGoogle.GoogleLeaderboardsListener) {
		LoggerImpl.i(TAG, "GoogleSignIn : Call showLeaderboards()")
		googleLeaderboardsListener = listener
		if (this.isConnected) {
			try {
				mRequestCodeLeaderboards = generatorRequestCode()
				val intentTask = mLeaderboardsClient?.allLeaderboardsIntent
				intentTask?.addOnCompleteListener { task ->
					if (task.isSuccessful) {
						HiveActivity.getRecentActivity()
							.startActivityForResult(task.result, mRequestCodeLeaderboards)
					} else {
						logTaskError(task)
						listener.onLeaderboardsResult(
							ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards)
						)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()

				toMainThread(
					ResultAPI(
						ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, e.toString()
					),
					listener
				)
			}
		} else {
			toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
		}
	}

	/**
	 * A blank id only logs and returns without calling the listener. A null listener uses the
	 * buffered increment with no result; a non-null one uses incrementImmediate and reports the
	 * task's outcome.
	 */
	fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ProviderGoogle.GoogleAchievementsListener?) {
		if (incrementalAchievementId.isBlank()) {
			LoggerImpl.e("[ProviderGoogle] achievementsIncrement - incrementalAchievementId is empty")
			return
		}
		if (this.isConnected) {
			try {
				if (listener == null) {
					LoggerImpl.i(TAG, "GoogleSignIn : Call increment()")
					mAchievementsClient?.increment(incrementalAchievementId, value)
				} else {
					LoggerImpl.i(TAG, "GoogleSignIn : Call incrementImmediate()")
					mAchievementsClient?.incrementImmediate(incrementalAchievementId, value)
						?.addOnCompleteListener { task ->
							if (task.isSuccessful)
								listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
							else {
								logTaskError(task)
								listener.onAchievementsResult(
									ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement)
								)
							}
						}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			// When not connected, CANCELED with NeedSignIn is posted, but only if a listener was
			// given.
			if (listener == null) {
				LoggerImpl.i("AuthV4GoogleNeedSignIn")
			} else {
				toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
			}
		}
	}

	/**
	 * Same rules as achievementsIncrement, using reveal and revealImmediate.
	 */
	fun achievementsReveal(achievementId: String, listener: ProviderGoogle.GoogleAchievementsListener?) {
		if (achievementId.isBlank()) {
			LoggerImpl.e("[ProviderGoogle] achievementsReveal - achievementId is empty")
			return
		}
		if (this.isConnected) {
			try {
				if (listener == null) {
					LoggerImpl.i(TAG, "GoogleSignIn : Call reveal()")
					mAchievementsClient?.reveal(achievementId)
				} else {
					LoggerImpl.i(TAG, "GoogleSignIn : Call revealImmediate()")
					mAchievementsClient?.revealImmediate(achievementId)
						?.addOnCompleteListener { task ->
							if (task.isSuccessful)
								listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
							else {
								logTaskError(task)
								listener.onAchievementsResult(
									ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal)
								)
							}
						}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			if (listener == null) {
				LoggerImpl.i("AuthV4GoogleNeedSignIn")
			} else {
				toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
			}
		}
	}

	/**
	 * Same rules as achievementsIncrement, using unlock and unlockImmediate.
	 */
	fun achievementsUnlock(achievementId: String, listener: ProviderGoogle.GoogleAchievementsListener?) {
		if (achievementId.isBlank()) {
			LoggerImpl.e("[ProviderGoogle] achievementsUnlock - achievementId is empty")
			return
		}
		if (this.isConnected) {
			try {
				if (listener == null) {
					LoggerImpl.i(TAG, "GoogleSignIn : Call unlock()")
					mAchievementsClient?.unlock(achievementId)
				} else {
					LoggerImpl.i(TAG, "GoogleSignIn : Call unlockImmediate()")
					mAchievementsClient?.unlockImmediate(achievementId)
						?.addOnCompleteListener { task ->
							if (task.isSuccessful)
								listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
							else {
								logTaskError(task)
								listener.onAchievementsResult(
									ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock)
								)
							}
						}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			if (listener == null) {
				LoggerImpl.i("AuthV4GoogleNeedSignIn")
			} else {
				toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
			}
		}
	}

	/**
	 * Fills userProfileImage and userName from the held account, so both are cleared when no
	 * account is held. The result depends only on the photo URL: a blank one fails even if a name
	 * is present.
	 */
	override fun getProfile(listener: ProviderGetProfileListener?) {
		LoggerImpl.i(AuthV4.TAG, "[Provider ${idpType}] getProfile.")

		userProfileImage = mGoogleSignInAccount?.photoUrl?.toString()
		userName = mGoogleSignInAccount?.displayName.orEmpty()

		val resultAPI = userProfileImage?.takeIf { it.isNotBlank() }?.let {
			ResultAPI()
		} ?: "[Provider ${idpType}] - getProfile : userProfileImage is null or blank.".let {
			LoggerImpl.w(it)

			ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailUploadProfile, it)
		}

		// Posted to the main thread; with a null listener the call only updates the profile
		// fields.
		Companion.mainThreadHandler.post {
			listener?.onProviderGetProfileListener(resultAPI)
		}
	}

	/**
	 * Same rules as the achievement methods: a blank id only logs, a null listener uses the
	 * buffered submit, and a non-null one uses submitScoreImmediate and gets its outcome.
	 */
	fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ProviderGoogle.GoogleLeaderboardsListener?) {
		if (leaderboardId.isBlank()) {
			LoggerImpl.e("[ProviderGoogle] leaderboardsSubmitScore - leaderboardId is empty")
			return
		}
		if (this.isConnected) {
			try {
				if (listener == null) {
					LoggerImpl.i(TAG, "GoogleSignIn : Call submitScore()")
					mLeaderboardsClient?.submitScore(leaderboardId, score)
				} else {
					LoggerImpl.i(TAG, "GoogleSignIn : Call submitScoreImmediate()")
					mLeaderboardsClient?.submitScoreImmediate(leaderboardId, score)
						?.addOnCompleteListener { task ->
							if (task.isSuccessful)
								listener.onLeaderboardsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
							else {
								logTaskError(task)
								listener.onLeaderboardsResult(
									ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore)
								)
							}
						}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			if (listener == null) {
				LoggerImpl.i("AuthV4GoogleNeedSignIn")
			} else {
				toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
			}
		}
	}

	/**
	 * Delegates to the one-argument logout, so both values of the flag lead to the same sign-out.
	 */
	override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
		logout(listener)
	}

	/**
	 * Internal one-shot callback for a connect attempt. onSuccess comes only after the player id
	 * and auth code have been saved. onFailure covers any failed step of sign-in or of the
	 * player-id fetch.
	 */
	interface InternalConnectedListener {
		fun onSuccess(googleSignInAccount: GoogleSignInAccount)
		fun onFailure()
	}
}
