/*
 * Plays one YouTube video full screen, using settings from the launch intent, and reports an
 * outcome code to the caller through setResult. onCreate reads the extras: video id, close-button
 * delays in seconds, autoplay, loop, user interaction and extra player query parameters. If the id
 * is empty it finishes at once with UNABLE_TO_PLAY; otherwise it builds the player.
 * initYouTubePlayerView adds a listener that starts playback when the player is ready and, when
 * the video ends, either replays it or finishes, plus a PromotionWebVideoPlayerUiController whose
 * close button cancels. mResult records which outcome was sent, so onDestroy reports
 * UNDEFINED_RESULT only when no other outcome was set.
 */
package com.galvivo.promotion

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionWebVideoActivity : AppCompatActivity() {

    private val mActivity = this

    /**
     * Delays in milliseconds, set from the "showAfter" and "hideAfter" extras in onCreate and
     * passed to the UI controller; both are -1 until then.
     */
    private var mDelayToShowCloseButton : Long = -1
    private var mDelayToHideCloseButton : Long = -1

    /**
     * Holds the "result" code already given to setResult; onDestroy compares it with
     * UNDEFINED_RESULT so it does not overwrite an outcome that was already sent.
     */
    private var mResult : Int = UNDEFINED_RESULT
    private var mAutoPlay : Boolean = false
    private var mEnableUserInteraction: Boolean = false

    private lateinit var mIntent : Intent

    private var mLoop : Boolean = false
    /**
     * Encoded query string, for example "rel=0&controls=0", whose pairs become player options;
     * null when the extra is missing or empty.
     */
    private var mQueryParameter : String? = null
    private var mYTPlayerView : YouTubePlayerView? = null
    private var mYTVideoId : String? = null

    private var promotionWebVideoPlayerUiController: PromotionWebVideoPlayerUiController? = null


    /**
     * Codes placed in the "result" extra of the returned intent; every setResult call in this
     * class passes RESULT_OK, so callers must read this extra to tell outcomes apart.
     */
    companion object {

        private val TAG : String = "PromotionWebVideoActivity"

        val UNDEFINED_RESULT = -1

        val VIDEO_PLAY_FINISHED = 0

        val VIDEO_PLAY_CANCELED = 1

        val UNABLE_TO_PLAY = 2

    }

    /**
     * Called from onCreate only when a video id is present, after mYTPlayerView has been looked
     * up.
     */
    private fun initYouTubePlayerView(){
        val listener = object: AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                play(youTubePlayer)
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                super.onStateChange(youTubePlayer, state)
                LoggerImpl.d(TAG, "PlayerState : $state")
                // When a video ends and loop is set, play loads or cues it again from 0 seconds;
                // without loop the activity finishes with VIDEO_PLAY_FINISHED.
                if(state == PlayerConstants.PlayerState.ENDED) {
                    if(!mLoop) {
                        onFinishVideo()
                    }
                    else {
                        play(youTubePlayer)
                    }
                }
            }
        }

        // Registers the player view as an observer of this activity's lifecycle, so the view
        // receives its lifecycle events.
        mYTPlayerView?.let { lifecycle.addObserver(it as LifecycleObserver) }

        val builder = IFramePlayerOptions.Builder()

        // Uri.Builder parses the raw query so each name and decoded value can be read;
        // "controls=0&playlist=abc" adds only "controls" with "0", because "playlist" is always
        // skipped.
        if(!TextUtils.isEmpty(mQueryParameter)) {
            val uriBuilder: Uri.Builder = Uri.Builder()
            uriBuilder.encodedQuery(mQueryParameter)
            val uri = uriBuilder.build()

            val queryNames: Set<String> = uri.queryParameterNames

            for( name : String in queryNames) {
                if(name == "playlist")
                    continue

                builder.addString("$name", uri.getQueryParameter(name))
            }
        }

        mYTPlayerView?.initializePlayer(listener, true, builder.build())
        // Hides the library's built-in controls; the custom layout inflated next provides the
        // close button instead.
        mYTPlayerView?.playerUiController?.showUi(false)

        val customPlayerUi = mYTPlayerView?.inflateCustomPlayerUi(
            Resource.getLayoutId(Configuration.context, "promotion_video_control_dialog"))

        val yYouTubePlayer : YouTubePlayer? = mYTPlayerView?.getYouTubePlayer()

        val playerUiControllerListener = object: PromotionWebVideoPlayerUiController.PlayerUiControllerListener{

            override fun onCloseButton() {
                onCancelVideo()
            }
        }

        // The controller is created only when both the layout and the player exist; otherwise
        // promotionWebVideoPlayerUiController stays null and the safe calls in play do nothing.
        if(customPlayerUi!=null && yYouTubePlayer!=null) {

            PromotionWebVideoPlayerUiController(customPlayerUi, yYouTubePlayer, playerUiControllerListener)
                .apply {
                    // Copies the values parsed in onCreate into the controller, which uses them
                    // for its timers and touch handling.
                    setDelayToHideCloseButton(mDelayToHideCloseButton)
                    setDelayToShowCloseButton(mDelayToShowCloseButton)
                    setEnableUserInteraction(mEnableUserInteraction)
                    promotionWebVideoPlayerUiController = this
                }
        }

        mYTPlayerView?.addYouTubePlayerListener(promotionWebVideoPlayerUiController)
        mYTPlayerView?.enterFullScreen()
    }

    /**
     * With autoplay, loadVideo starts playback and the close button appears after the show delay;
     * without autoplay, cueVideo only prepares the video and the close button is shown at once.
     * Both start at 0 seconds.
     */
    private fun play(youTubePlayer: YouTubePlayer) {
        if(mAutoPlay) {
            youTubePlayer.loadVideo(mYTVideoId, 0.0f)
            promotionWebVideoPlayerUiController?.setCloseButtonShowTimer()
        }
        else {
            youTubePlayer.cueVideo(mYTVideoId, 0.0f)
            promotionWebVideoPlayerUiController?.showCloseButton()
        }
    }

    /**
     * Wraps the base context through HiveActivity before attaching it; a null context skips super
     * entirely.
     */
    override fun attachBaseContext(newBase: Context?) {

        if(newBase!=null) {
            super.attachBaseContext(HiveActivity.attachBaseContext(newBase))
        }
    }

    /**
     * Posted to the main looper. The copied launch intent gets VIDEO_PLAY_CANCELED, and mResult is
     * set before finish so onDestroy leaves this result alone.
     */
    fun onCancelVideo() {
        val mainHandler = Handler(mainLooper)
        val myRunnable = Runnable {
            val intent = Intent(mIntent).apply {
                putExtra("result", VIDEO_PLAY_CANCELED)
            }
            mActivity.setResult(RESULT_OK, intent)
            mResult = VIDEO_PLAY_CANCELED

            finish()
        }
        mainHandler.post(myRunnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Resource.getLayoutId(this, "promotion_webvideo_main"))

        mIntent = intent

        // flags and intentSystemUiFlags are only logged below; neither is applied to the window
        // here.
        var flags = window.decorView.systemUiVisibility

        var defValue = 0

        val intentSystemUiFlags = mIntent.getIntExtra("uiFlags", defValue)


        LoggerImpl.d(TAG, "Ya uiFlags of this : " + flags)

        LoggerImpl.d(TAG, "Ya uiFlags from intent : " + intentSystemUiFlags)


        LoggerImpl.d("TAG", "call setSystemUiVisibility")
        Util.setOnSystemUiVisibilityChangeListener(window.decorView)

        mYTVideoId = mIntent.getStringExtra("videoId")

        // Converts seconds to milliseconds: "5" gives 5000. A missing or empty extra defaults to
        // 3000.
        var str = mIntent.getStringExtra("showAfter")
        if(!TextUtils.isEmpty(str)) {
            mDelayToShowCloseButton = str!!.toLong() * 1000
        }
        else {
            mDelayToShowCloseButton = 3000
        }

        // A missing "hideAfter" keeps -1, and that value is passed to the controller as the hide
        // delay.
        str = mIntent.getStringExtra("hideAfter")
        if(!TextUtils.isEmpty(str)) {
            mDelayToHideCloseButton = str!!.toLong() * 1000
        }
        else {
            mDelayToHideCloseButton = -1
        }

        str = mIntent.getStringExtra("queryParameter")
        if(!TextUtils.isEmpty(str)){
            mQueryParameter = str
        } else {
            mQueryParameter = null
        }

        // This flag and the two after it are true only for the exact string "1"; any other value,
        // such as "true" or "yes", gives false.
        str = mIntent.getStringExtra("autoplay")
        if(!TextUtils.isEmpty(str)) {
            mAutoPlay = "1" == str
        }
        else {
            mAutoPlay = false
        }

        str = mIntent.getStringExtra("enableUserInteraction")
        if(!TextUtils.isEmpty(str)) {
            mEnableUserInteraction = "1" == str
        }
        else {
            mEnableUserInteraction = false
        }

        str = mIntent.getStringExtra("loop")
        if(!TextUtils.isEmpty(str)) {
            mLoop = "1" == str
        }
        else {
            mLoop = false
        }

        // An empty or missing id returns UNABLE_TO_PLAY with errorMessage "invalid_parameter" and
        // finishes without creating the player.
        if(!TextUtils.isEmpty(mYTVideoId)) {
            mYTPlayerView = findViewById(Resource.getViewId(this, "youtube_player_view"))
            initYouTubePlayerView()
        }
        else {
            val intent = Intent(mIntent).apply {
                putExtra("result", UNABLE_TO_PLAY)
                putExtra("errorMessage", "invalid_parameter")
            }

            mActivity.setResult(RESULT_OK, intent)
            mResult = UNABLE_TO_PLAY

            finish()
        }
    }

    /**
     * Called from the player listener when a non-looping video ends; it follows the same posted
     * steps as onCancelVideo but reports VIDEO_PLAY_FINISHED.
     */
    fun onFinishVideo () {
        val mainHandler = Handler(mainLooper)
        val myRunnable = Runnable {
            val intent = Intent(mIntent).apply{
                putExtra("result", VIDEO_PLAY_FINISHED)
            }
            mActivity.setResult(RESULT_OK, intent)
            mResult = VIDEO_PLAY_FINISHED

            finish()
        }
        mainHandler.post(myRunnable)
    }

    override fun onBackPressed(){ //BackPress 막음
    }

    /**
     * If the finish, cancel and invalid-parameter paths all never ran, the caller is given
     * UNDEFINED_RESULT in the "result" extra.
     */
    override fun onDestroy(){
        LoggerImpl.d(TAG, "onDestroy()")

        if(mResult == UNDEFINED_RESULT) {

            val intent = Intent(mIntent).apply {
                putExtra("result", UNDEFINED_RESULT)
            }
            mActivity.setResult(RESULT_OK, intent)
        }
        super.onDestroy()
    }

}
