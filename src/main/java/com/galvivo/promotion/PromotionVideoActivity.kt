/*
 * Plays a promotion video full screen and reports how it ended through the activity result.
 * onCreate reads the extras and starts a YouTubePlayerView; if that player cannot initialize,
 * playWithVideoView resolves a stream address with YouTubeExtractor and plays it in a VideoView. A
 * translucent YouTubeControlDialog is shown while playback is paused: it offers a close button on
 * a timer and resumes play when dismissed. Every exit path first calls prepareFinish, then sets
 * RESULT_OK with a "result" code from the companion object, records it in mResult and finishes;
 * onDestroy fills in UNDEFINED_RESULT if no path did.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.VideoView
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.net.ssl.HttpsURLConnection

class PromotionVideoActivity : YouTubeBaseActivity() {
	private val mActivity = this
	private lateinit var mIntent : Intent
	/**
	 * Last result code sent back; onDestroy checks it to decide whether a fallback result is still
	 * needed.
	 */
	private var mResult = UNDEFINED_RESULT
	/**
	 * VideoView position saved in onPause and sought back to in onResume.
	 */
	private var mCurrentPosition: Int = 0

	// Youtube Data
	private var mYTVideoId: String = ""
	/**
	 * Stays null when the "developerId" extra is missing, which onCreate treats as invalid input.
	 */
	private var mYTDeveloperKey: String? = null

	// Youtube Player
	private var mYTPlayerView: YouTubePlayerView? = null
	private var mYTPlayer: YouTubePlayer? = null
	private var mYTCtrlDialog: YouTubeControlDialog? = null

	// fail to youtube player
	private var mVideoView: VideoView? = null

	/**
	 * Tracks the YouTube player from its callbacks and from onPause, so onStopped and onResume can
	 * tell a finished video from one that was interrupted.
	 */
	enum class YTPlayerState {
		PLAYING,
		STARTED,
		PAUSED,
		STOPED,
		ENDED,
		BUFFERING,
		SEEK_TO,
		BACKGROUND_PLAYING,
		BACKGROUND_PAUSED,
	}

	private var ytPlayerState = YTPlayerState.STOPED

	/**
	 * Milliseconds before the close button appears; onCreate sets it to "showAfter" seconds × 1000
	 * (default 3000), and it is set to 0 once the button has been shown, so later touches reveal
	 * it at once.
	 */
	var mDelayToShowCloseButton = -1L
	/**
	 * Milliseconds the close button stays visible, from "hideAfter" seconds × 1000.
	 */
	private var mDelayToHideCloseButton = -1L



	/**
	 * Full-screen translucent dialog laid over the paused player; it captures touches, shows the
	 * close button on a timer and hides it on a second timer.
	 */
	inner class YouTubeControlDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
		internal var showCloseButtonTimer: Timer? = null
		internal var hideCloseButtonTimer: Timer? = null

		/**
		 * Every touch is consumed. A touch-up shows the close button once its first delay has
		 * passed, and a touch-up near the screen centre dismisses the dialog, which resumes play
		 * through the dismiss listener.
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			if (event.action == MotionEvent.ACTION_UP) {
				LoggerImpl.d(TAG, "Video Area Touched")
				if(mDelayToShowCloseButton <= 0) {
					showCloseButton()
				}
				if (isTouchCenter(30, event)) {
					dismiss()
				}
			}
			return true
		}

		init {
			// Not cancelable, so only a centre tap, onPlaying or onPause closes it.
			setCancelable(false)

			this.window?.let { window ->
				window.decorView?.let { Util.setOnSystemUiVisibilityChangeListener(it) }
			}

			setContentView(Resource.getLayoutId(context, "promotion_video_control_dialog"))
		}

		/**
		 * Builds a square of 2 × dp around the real screen centre. Example: density 3 and dp 30
		 * give a half-width of 90 px, so on a 1080 × 2400 display the square spans x 450–630 and y
		 * 1110–1290.
		 */
		private fun isTouchCenter(dp: Int, event: MotionEvent): Boolean {
			val metrics = DisplayMetrics()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				//To get a display real metrics.
				windowManager.defaultDisplay.getRealMetrics(metrics)
			}
			val point = Point(metrics.widthPixels / 2, metrics.heightPixels / 2)
			val inScreenDp = (metrics.density * dp).toInt()
			val centerArea = Rect()
			centerArea.set(point.x - inScreenDp, point.y - inScreenDp, point.x + inScreenDp, point.y + inScreenDp)
			return centerArea.contains(event.x.toInt(), event.y.toInt())
		}

		/**
		 * Schedules the close button so that the time already elapsed since the stored start time
		 * counts against the delay.
		 */
		override fun show() {
			super.show()
			val showTask = object: TimerTask() {
				override fun run() {
					// Timer tasks run on the timer's own thread, so the view change is posted to
					// the main looper.
					val mH = Handler(mainLooper)
					mH.post {
						showCloseButton()
						mDelayToShowCloseButton = 0
					}
				}
			}

			// With no stored start time, the default is the current time, so the elapsed time is
			// about zero and the full delay applies.
			val start = Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_START_AT, System.currentTimeMillis().toString()).toLong()
			val now = System.currentTimeMillis()
			val elapsedTime = now - start
			var timeRemaining : Long

			showCloseButtonTimer = Timer().apply {
				// Example: a delay of 3000 ms with 1200 ms elapsed waits 1800 ms; with 4000 ms
				// elapsed it waits 0 ms. A delay already at 0 or below is passed through
				// unchanged.
				timeRemaining = when {
					0 < mDelayToShowCloseButton -> {
						if (mDelayToShowCloseButton >= elapsedTime) {
							mDelayToShowCloseButton - elapsedTime
						} else {
							0
						}
					}
					else -> mDelayToShowCloseButton
				}
				schedule(showTask, timeRemaining)
			}
		}

		/**
		 * Both timers are cancelled before dismissing, so no pending task shows or hides the
		 * button on a closed dialog.
		 */
		override fun dismiss() {
			showCloseButtonTimer?.let { timer ->
				timer.cancel()
				timer.purge()
			}
			showCloseButtonTimer = null
			hideCloseButtonTimer?.let { timer ->
				timer.cancel()
				timer.purge()
			}
			hideCloseButtonTimer = null
			super.dismiss()
		}

		internal var ivCloseButton: ImageView? = null

		/**
		 * Decodes and installs the button image only on first use; later calls just make it
		 * visible again.
		 */
		fun showCloseButton() {
			val ctx = context

			if (ivCloseButton == null) {
				val bitmapDrawable = BitmapFactory.decodeResource(ctx.resources, Resource.getDrawableId(context, "hive_promotion_btn_native_x"))
				val bitmap = Bitmap.createScaledBitmap(bitmapDrawable, bitmapDrawable.width, bitmapDrawable.height, true)

				ivCloseButton = (findViewById<View>(Resource.getViewId(ctx, "iv_close_button")) as ImageView).apply {
					setImageBitmap(bitmap)
					// Tapping the close button ends the activity with VIDEO_PLAY_CANCELED through
					// onCancelVideo.
					setTouchEffect(Color.argb(117, 255, 255, 255)) { onCancelVideo() }
				}
			}

			ivCloseButton?.visibility = View.VISIBLE

			// A negative delay means the close button is never hidden
			if (mDelayToHideCloseButton >= 0 && hideCloseButtonTimer == null) {
				val hideTask = object : TimerTask() {
					override fun run() {
						val mH = Handler(mainLooper)
						mH.post {
							hideCloseButton()
						}

					}
				}
				hideCloseButtonTimer = Timer().apply {
					schedule(hideTask, mDelayToHideCloseButton)
				}
			}
		}

		/**
		 * Clearing the timer lets the next showCloseButton schedule a fresh hide.
		 */
		fun hideCloseButton() {
			ivCloseButton?.visibility = View.GONE
			hideCloseButtonTimer?.let {
				it.cancel()
				it.purge()
			}
			hideCloseButtonTimer = null
		}
	}

	/**
	 * The dismiss listener resumes the YouTube player, so every dismissal, for any reason,
	 * restarts playback.
	 */
	private fun initControlDialog() {
		mYTCtrlDialog = YouTubeControlDialog(mActivity)
				// Dismiss listener
				.apply {
					setOnDismissListener { mYTPlayer?.play() }
				}
	}

	private var mOnFullScreenListener: YouTubePlayer.OnFullscreenListener = YouTubeFullscreenListener.INSTANCE

	/**
	 * Shows the control dialog on pause and removes it on play.
	 */
	private var mPlaybackEventListener = object: YouTubePlayer.PlaybackEventListener {
		// The first onPlaying only posts creation of the dialog; the dismiss call below runs
		// before that post, so it acts only on a dialog that already exists.
		override fun onPlaying() {
			LoggerImpl.d(TAG, "PEL::onPlaying()")

			ytPlayerState = YTPlayerState.PLAYING
			if(mYTCtrlDialog == null) {
				Handler(mainLooper).post {
					initControlDialog()
				}
			}
			mYTCtrlDialog?.dismiss()
		}

		override fun onBuffering(isBufferingState: Boolean) {
			LoggerImpl.d(TAG, "PEL::onBuffering(${isBufferingState})")

			ytPlayerState = YTPlayerState.BUFFERING
		}

		// Only a stop that follows onVideoEnded finishes the activity; other stops leave it open.
		override fun onStopped() {
			LoggerImpl.d(TAG, "PEL::onStopped()")

			if (ytPlayerState == YTPlayerState.ENDED) {
				ytPlayerState = YTPlayerState.STOPED
				LoggerImpl.d(TAG, "::PEL::onStopped() : with Video Ended")
				onFinishVideo()
			}
		}

		override fun onPaused() {
			LoggerImpl.d(TAG, "PEL::onPaused()")

			// BACKGROUND_PLAYING is kept here so that onResume still resumes a video that was
			// playing when the activity was paused.
			when(ytPlayerState) {
				YTPlayerState.BACKGROUND_PLAYING, YTPlayerState.PAUSED -> {}
				else -> ytPlayerState = YTPlayerState.PAUSED
			}

			mYTCtrlDialog?.show()
		}

		override fun onSeekTo(newPositionMillis: Int) {
			LoggerImpl.d(TAG, "PEL::onSeekTo(${newPositionMillis})")

			ytPlayerState = YTPlayerState.SEEK_TO
		}
	}

	private var mPlayerStateChangeListener = object: YouTubePlayer.PlayerStateChangeListener {
		override fun onAdStarted() {
			LoggerImpl.d(TAG, "PSCL::onAdStarted()")
		}

		override fun onVideoStarted() {
			LoggerImpl.d(TAG, "PSCL::onVideoStarted()")

			ytPlayerState = YTPlayerState.STARTED
		}

		override fun onLoaded(videoId: String) {
			LoggerImpl.d(TAG, "PSCL::onLoaded(${videoId})")
		}

		override fun onVideoEnded() {
			LoggerImpl.d(TAG, "PSCL::onVideoEnded()")

			ytPlayerState = YTPlayerState.ENDED
		}

		// Any player error ends the activity with UNABLE_TO_PLAY and the lowercased reason as
		// "errorMessage".
		override fun onError(errorReason: YouTubePlayer.ErrorReason) {
			LoggerImpl.d(TAG, "PSCL::onError(${errorReason})")
			prepareFinish()
			Intent(mIntent).apply {
				putExtra("result", UNABLE_TO_PLAY)
				putExtra("errorMessage", errorReason.toString().lowercase())
				mActivity.setResult(Activity.RESULT_OK, this)
				mResult = UNABLE_TO_PLAY
				finish()
			}
		}

		override fun onLoading() {
			LoggerImpl.d(TAG, "PSCL::onLoading()")
		}

	}

	private var mOnInitializeListener = object: YouTubePlayer.OnInitializedListener {
		override fun onInitializationSuccess(
				provider: YouTubePlayer.Provider,
				youTubePlayer: YouTubePlayer,
				wasRestored: Boolean
		) {
			// Registers all listeners before loadVideo, so no early callback is missed, then keeps
			// the player for later play and release calls.
			youTubePlayer
					.apply {
						setOnFullscreenListener(mOnFullScreenListener)
						setFullscreen(true)
						setPlaybackEventListener(mPlaybackEventListener)
						setPlayerStateChangeListener(mPlayerStateChangeListener)
						setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
						addFullscreenControlFlag(8)
						loadVideo(mYTVideoId)
					}
					.let { mYTPlayer = it }
		}

		override fun onInitializationFailure(
				provider: YouTubePlayer.Provider,
				youtubeInitializationResult: YouTubeInitializationResult
		) {
			// Falls back to direct playback when the YouTube player cannot start.
			playWithVideoView()
		}
	}

	/**
	 * Replaces the layout with a VideoView, wires completion and error to the same results as the
	 * YouTube path, then resolves the stream address in the background and starts playback once it
	 * arrives.
	 */
	private fun playWithVideoView () {
		setContentView(Resource.getLayoutId(this, "promotion_video_sub"))

		mVideoView = (findViewById<View>(Resource.getViewId(this, "vv_youtube")) as VideoView)
				.apply {
					setOnCompletionListener {
						LoggerImpl.d(TAG, "::OCL::onCompletion(MediaPlayer)")
						onFinishVideo()
					}
					setOnErrorListener { _, what, extra ->
						LoggerImpl.d(TAG, "::OCL::onError(MediaPlayer, what(${what}), extra(${extra}))")
						prepareFinish()
						Intent(mIntent).apply {
							putExtra("result", UNABLE_TO_PLAY)
							putExtra("errorMessage", "mediaplayer_error")
							mActivity.setResult(Activity.RESULT_OK, this)
							mResult = UNABLE_TO_PLAY
							finish()
						}

						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener and report VIDEO_PLAY_FINISHED.
						true
					}
					// The control dialog is created once the stream is prepared.
					setOnPreparedListener { if(mYTCtrlDialog == null) Handler(mainLooper).post { initControlDialog() } }
				}


		YouTubeExtractor(mYTVideoId).apply {
			startExtracting(object: YouTubeExtractor.YouTubeExtractorListener {
				override fun onSuccess(result: YouTubeExtractor.YouTubeExtractorResult) {
					mVideoView?.run {
						// A null videoUri, when no preferred quality was found, is passed to the
						// VideoView as is.
						setVideoURI(result.videoUri)
						start()
					}
				}

				// An extraction failure ends the activity with UNABLE_TO_PLAY.
				override fun onFailure(error: Error) {
					LoggerImpl.d(TAG, "::YTE::onFailure(${error})")
					prepareFinish()
					Intent(mIntent).apply {
						putExtra("result", UNABLE_TO_PLAY)
						putExtra("errorMessage", error.message?.lowercase())
						mActivity.setResult(Activity.RESULT_OK, this)
						mResult = UNABLE_TO_PLAY
						finish()
					}
				}

			})
		}
	}

	/**
	 * Releases whichever player exists and nulls it, so onDestroy does not release it a second
	 * time.
	 */
	private fun prepareFinish () {
		mYTPlayer?.run { release(); mYTPlayer = null }
		mVideoView?.run { stopPlayback(); mVideoView = null }
	}


	/**
	 * Back only logs; since super is not called, the back key does not close the activity.
	 */
	override fun onBackPressed() {
		LoggerImpl.d(TAG, "onBackPressed()")
	}


	/**
	 * Posted to the main looper because it may be called from a touch-effect callback.
	 */
	public fun onCancelVideo() {
		Handler(mainLooper).post {
			prepareFinish()
			Intent(mIntent).apply {
				putExtra("result", VIDEO_PLAY_CANCELED)
				mActivity.setResult(Activity.RESULT_OK, this)
				mResult = VIDEO_PLAY_CANCELED
				finish()
			}
		}
	}

	/**
	 * Reads the extras, converts the close-button delays to milliseconds, and either starts the
	 * YouTube player or finishes at once with UNABLE_TO_PLAY and "invalid_parameter".
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
		setContentView(Resource.getLayoutId(this, "promotion_video_main"))

		mIntent = intent
		window.decorView?.let { Util.setOnSystemUiVisibilityChangeListener(it) }
		mYTVideoId = mIntent.getStringExtra("videoId") ?: ""
		mYTDeveloperKey = mIntent.getStringExtra("developerId")

		mDelayToShowCloseButton = mIntent.getStringExtra("showAfter")
				?.let { if(!it.isBlank()) it.toLong() * 1000 else 3000L } ?: 3000L
		mDelayToHideCloseButton = mIntent.getStringExtra("hideAfter")
				?.let { if(!it.isBlank()) it.toLong() * 1000 else -1L } ?: -1L

		if(mYTVideoId.isNotBlank() && mYTDeveloperKey != null && mYTDeveloperKey!!.isNotBlank()) {
			mYTPlayerView = findViewById<View>(Resource.getViewId(this, "player")) as YouTubePlayerView
			mYTPlayerView!!
					.initialize(
							mYTDeveloperKey, mOnInitializeListener)
		}
		else {
			prepareFinish()
			Intent(mIntent).apply {
				putExtra("result", UNABLE_TO_PLAY)
				putExtra("errorMessage", "invalid_parameter")
				mActivity.setResult(Activity.RESULT_OK, this)
				mResult = UNABLE_TO_PLAY
				finish()
			}
		}
}

	/**
	 * Marks the state as background paused or playing, drops the dialog so it is rebuilt by the
	 * next onPlaying, and saves the VideoView position.
	 */
	override fun onPause() {
		LoggerImpl.d(TAG, "onPause()")

		ytPlayerState = when(ytPlayerState) {
			YTPlayerState.PAUSED -> YTPlayerState.BACKGROUND_PAUSED
			else -> YTPlayerState.BACKGROUND_PLAYING
		}

		mYTCtrlDialog?.dismiss()
		mYTCtrlDialog = null

		mVideoView?.run {
			mCurrentPosition = currentPosition
			pause()
		}

		super.onPause()
	}

	/**
	 * Resumes the YouTube player only from BACKGROUND_PLAYING; the VideoView always seeks to its
	 * saved position and restarts.
	 */
	override fun onResume() {
		super.onResume()
		LoggerImpl.d(TAG, "onResume()")
		if(mYTPlayer != null) {
			if(ytPlayerState == YTPlayerState.BACKGROUND_PLAYING) {
				// background 재생 중, 종료 되지 않았을 경우에는 resume
				LoggerImpl.d(TAG, "::onResume() : mYTPlayer's video is not ended. Try to play.")
				mYTPlayer?.play()
			} else {
				// background 재생 중 종료된 경우에는 not resume
				LoggerImpl.d(TAG, "::onResume() : mYTPlayer's video is ended. Do nothing.")
			}
		}
		mVideoView?.run {
			seekTo(mCurrentPosition)
			start()
		}
	}

	/**
	 * Called from both players' completion paths; posts to the main looper so callers on other
	 * threads finish safely.
	 */
	fun onFinishVideo() {
		Handler(mainLooper).post {
			prepareFinish()
			Intent(mIntent).apply {
				putExtra("result", VIDEO_PLAY_FINISHED)
				mActivity.setResult(Activity.RESULT_OK, this)
				mResult = VIDEO_PLAY_FINISHED
				finish()
			}
		}
	}

	/**
	 * Releases players if no exit path did, and sends UNDEFINED_RESULT when the activity closes
	 * without a recorded outcome.
	 */
	override fun onDestroy() {
		LoggerImpl.d(TAG, "onDestroy()")
		mYTPlayer?.run { release(); mYTPlayer = null }
		mVideoView?.run { stopPlayback(); mVideoView = null }
		if(mResult == UNDEFINED_RESULT) {
			Intent(mIntent).apply {
				putExtra("result", UNDEFINED_RESULT)
				mActivity.setResult(Activity.RESULT_OK, this)
			}
		}
		super.onDestroy()
	}


	/**
	 * Class for YouTube URL Extracting
	 *
	 */
	private class YouTubeExtractor(private val mVideoIdentifier: String) {
		interface YouTubeExtractorListener {
			fun onSuccess(result: YouTubeExtractorResult)
			fun onFailure(error: Error)
		}

		class YouTubeExtractorResult (
				val videoUri: Uri?,
				val mediumThumbUri: Uri?,
				val highThumbUri: Uri?,
				val defaultThumbUri: Uri?,
				val standardThumbUri: Uri?
		)

		/**
		 * Thrown by getYouTubeResult when the response has no stream map; startExtracting turns it
		 * into onFailure.
		 */
		inner class YouTubeExtractorException(detailMessage: String) : Exception(detailMessage)

		private var mCancelled = false
		/**
		 * Values for the el query parameter; each startExtracting call consumes the first
		 * remaining one.
		 */
		private val mElFields: MutableList<String>

		val YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36
		val YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18
		val YOUTUBE_VIDEO_QUALITY_HD_720 = 22
		val YOUTUBE_VIDEO_QUALITY_HD_1080 = 37

		/**
		 * Order of preference for the stream itag; the first one found wins.
		 */
		var preferredVideoQualities = listOf(
				18, // medium 360
				36, // small 240
				22, // HD 720
				37  // HD 1080
		)


		init {
			mElFields = arrayListOf("embedded", "detailpage", "vevo", "")
		}

		fun cancelExtracting() {
			mCancelled = true
		}

		/**
		 * Parses a query string into a map. Only pairs that split into exactly two parts are kept,
		 * values are URL-decoded and then any plus signs become spaces, and later duplicates
		 * overwrite earlier ones. Example: "a=1&b=x%20y&c" gives {a=1, b=x y}.
		 */
		private fun getQueryMap(queryString: String, charsetName: String?): HashMap<String, String> {
			val map = HashMap<String, String>()

			val keyValuePairStringList = queryString.split("&".toRegex(), 0).dropLastWhile { it.isEmpty() }
			for (keyValuePairString in keyValuePairStringList) {
				val keyValuePair = keyValuePairString.split("=".toRegex(), 0).dropLastWhile { it.isEmpty() }
				if (keyValuePair.size == 2) {
					val key = keyValuePair[0]
					val value = URLDecoder.decode(keyValuePair[1], charsetName).replace('+', ' ')
					map[key] = value
				}
			}

			return map
		}

		/**
		 * Reads the combined and adaptive stream lists, keeps each stream whose type part before
		 * ";" is a MIME type known to MimeTypeMap and whose URL carries a signature, keys it by
		 * itag, then picks the first preferred quality and collects the thumbnail addresses from
		 * the top-level fields.
		 */
		private fun getYouTubeResult(html: String): YouTubeExtractorResult {
			val streamQueryStringMap = getQueryMap(html, "UTF-8")
			val streamQuery = streamQueryStringMap["url_encoded_fmt_stream_map"]
			if (streamQuery == null)  {
				throw YouTubeExtractorException("Status: " + streamQueryStringMap["status"] + "\n" +
						"Reason: " + streamQueryStringMap["reason"] + "\n" +
						"Error code: " + streamQueryStringMap["errorcode"])
			}

			var streamQueryList =
					ArrayList(streamQuery.split(",".toRegex(), 0).dropLastWhile { it.isEmpty() })
			streamQueryList.addAll(streamQueryStringMap["adaptive_fmts"]!!.split(",".toRegex(), 0).dropLastWhile { it.isEmpty() })

			// Quality (itag) to stream URL
			val urlQualityPairMap = SparseArray<String>()
			// Loop through list of streams, and find proper stream url
			for (streamQueryString in streamQueryList) {
				val streamQueryStringMap = getQueryMap(streamQueryString, "UTF-8")

				streamQueryStringMap["type"]?.let { type ->
					val extension = type.split(";".toRegex(), 0).dropLastWhile { it.isEmpty() }[0]
					streamQueryStringMap["url"]?.let { url ->
						if (MimeTypeMap.getSingleton().hasMimeType(extension)) {
							var finalUrl = url
							streamQueryStringMap["sig"]?.let { streamSig ->
								finalUrl = "$url&signature=$streamSig"
							}
							val signatureMap = getQueryMap(finalUrl, "UTF-8")
							if (signatureMap.containsKey("signature")) {
								streamQueryStringMap["itag"]?.let { itag ->
									val quality = itag.toInt()
									urlQualityPairMap.put(quality, finalUrl)
								}
							}
						}
					}
				}
			}
			var videoUri: Uri? = null
			for (quality in preferredVideoQualities) {
				if (urlQualityPairMap.get(quality) != null) {
					videoUri = Uri.parse(urlQualityPairMap.get(quality))
					break
				}
			}
			val mediumThumbUri: Uri? = if(streamQueryStringMap.containsKey("iurlmq")) Uri.parse(streamQueryStringMap["iurlmq"]) else null
			val highThumbUri: Uri? = if(streamQueryStringMap.containsKey("iurlhq")) Uri.parse(streamQueryStringMap["iurlhq"]) else null
			val defaultThumbUri: Uri? = if(streamQueryStringMap.containsKey("iurl")) Uri.parse(streamQueryStringMap["iurl"]) else null
			val standardThumbUri: Uri? = if(streamQueryStringMap.containsKey("iurlsd")) Uri.parse(streamQueryStringMap["iurlsd"]) else null

			return YouTubeExtractorResult(videoUri, mediumThumbUri, highThumbUri, defaultThumbUri, standardThumbUri)
		}


		/**
		 * Fetches the video info on a one-shot HandlerThread, parses it there, and delivers
		 * success or failure on the main looper unless cancelled. The thread quits and the
		 * connection closes in finally, whatever the outcome.
		 */
		fun startExtracting(listener: YouTubeExtractorListener?) {
			val el = mElFields[0]
			mElFields.removeAt(0)
			// A blank el adds no el parameter to the URL.
			val elString = if (!el.isBlank()) "&el=$el" else el

			val locale = Locale.getDefault().language
			val urlStr = String.format(
					"https://www.youtube.com/get_video_info?video_id=%s%s&ps=default&eurl=&gl=US&hl=%s",
					mVideoIdentifier, elString, locale)
			var urlConnection: HttpsURLConnection? = null

			val handlerThread = HandlerThread("YouTubeExtractorThread", 10).apply { start() }
			val backgroundHandler = Handler(handlerThread.looper)
			val mainHandler = Handler(Looper.getMainLooper())

			backgroundHandler.post {
				try {
					val requestUrl = URL(urlStr)
					urlConnection = requestUrl.openConnection() as HttpsURLConnection
					urlConnection!!.setRequestProperty("Accept-Language", locale)

					val reader = BufferedReader(InputStreamReader(urlConnection!!.inputStream))

					var line: String? = reader.readLine()
					val stringBuilder = StringBuilder()
					// Reading stops at end of stream, at the first blank line or on cancel; lines
					// are joined without separators.
					while (line != null && !line.isBlank() && !mCancelled) {
						stringBuilder.append(line)
						line = reader.readLine()
					}
					reader.close()

					if (!mCancelled) {
						val result = getYouTubeResult(stringBuilder.toString())
						mainHandler.post {
							if (!mCancelled) {
								if(listener != null) {
									listener.onSuccess(result)
								}
							}
						}
					}
				} catch (ex: Exception) {
					mainHandler.post {
						if (!mCancelled) {
							if(listener != null) {
								val error = Error(ex)
								listener.onFailure(error)
							}
						}
					}
				} finally {
					urlConnection?.disconnect()
					handlerThread.quit()
				}

			}
		}
	}

	/**
	 * Result codes sent back in the "result" extra; every result, including failures, uses
	 * RESULT_OK.
	 */
	companion object {
		private const val TAG = "PromotionVideoActivity"
		val VIDEO_PLAY_FINISHED = 0
		val VIDEO_PLAY_CANCELED = 1
		val UNABLE_TO_PLAY = 2
		val UNDEFINED_RESULT = -1
	}
}
