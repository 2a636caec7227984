/*
 * Provides the custom overlay on the player: a close button whose visibility is driven by two
 * CountDownTimers, and a root view whose touch handling depends on the user-interaction flag. The
 * activity first sets the delays and the flag, then calls setCloseButtonShowTimer for autoplay or
 * showCloseButton for a cued video. Showing the button starts a hide countdown unless one is
 * already running; hiding cancels and clears it, so the next show starts a new one. A tap on the
 * close button is passed to PlayerUiControllerListener.onCloseButton. The player-listener methods
 * and the menu methods do nothing and exist only to satisfy the library interfaces.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController
import com.prilerex.androidyoutubeplayer.ui.menu.YouTubePlayerMenu
import com.galvivo.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class PromotionWebVideoPlayerUiController(
    view: View,
    youTubePlayer: YouTubePlayer,
    private val playerUiControllerListener: PlayerUiControllerListener ,
) : PlayerUiController, YouTubePlayerListener {

    private val youTubePlayerMenu = PromotionWebVideoPlayerMenu(Configuration.context)

    private val closeButton : ImageView = view.findViewById(Resource.getViewId(Configuration.context, "iv_close_button")) as ImageView

    /**
     * Every ACTION_DOWN on the overlay shows the close button again, which also starts a hide
     * countdown if none is running.
     */
    private val rootView = view.findViewById<View>(Resource.getViewId(Configuration.context, "youtube_control_dialog" )).apply {
        setOnTouchListener { _, motionEvent ->

            if(motionEvent.action == MotionEvent.ACTION_DOWN)
                showCloseButton()

            // touches are consumed unless user interaction is enabled
            !enableUserInteraction
        }
    }

    /**
     * Each timer field is non-null while its countdown is set up, and the null checks use this to
     * avoid creating a second timer.
     */
    private var timerCloseButtonShow: CountDownTimer? = null

    private var timerCloseButtonHide: CountDownTimer? = null

    /**
     * Delays are in milliseconds and stay -1 until the activity calls the setters.
     */
    private var delayToShowCloseButton: Long = -1

    private var delayToHideCloseButton: Long = -1

    private var enableUserInteraction: Boolean = false

    init {
        val ctx = Configuration.context
        val rId = Resource
        // The decoded bitmap is scaled to its own width and height with filtering, which gives a
        // same-size copy.
        val closeButtonBitmap = BitmapFactory.decodeResource(ctx.resources, rId.getDrawableId(ctx,"hive_promotion_btn_native_x"))
        closeButton.setImageBitmap(Bitmap.createScaledBitmap(closeButtonBitmap, closeButtonBitmap.width, closeButtonBitmap.height, true))

        closeButton.setTouchEffect(changeColor = Color.argb(117, 255, 255, 255), onClickListener = {
            playerUiControllerListener.onCloseButton()
        })
        // The button starts hidden until a timer or a touch shows it.
        closeButton.visibility = View.GONE
    }

    /**
     * Clearing the hide timer reference lets the next showCloseButton start a new countdown.
     */
    private fun hideCloseButton() {
        closeButton.visibility = View.GONE

        timerCloseButtonHide?.cancel()
        timerCloseButtonHide = null
    }

    /**
     * Starts the show countdown only once. timerCloseButtonShow is never reset, so a later call,
     * for example when a looping video replays, starts no new timer. With a 3000 ms delay and a
     * 1000 ms tick, onFinish runs after about 3 seconds.
     */
    fun setCloseButtonShowTimer() {
        if(timerCloseButtonShow == null) {
            object : CountDownTimer(delayToShowCloseButton, 1000) {

                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    Handler(Looper.getMainLooper()).post{
                        showCloseButton()
                    }
                }
            }.apply {
                start()
                timerCloseButtonShow = this
            }
        }
    }

    fun setDelayToHideCloseButton(mDelayToHideCloseButton: Long) {
        delayToHideCloseButton = mDelayToHideCloseButton
    }

    fun setDelayToShowCloseButton(mDelayToShowCloseButton: Long) {
        delayToShowCloseButton = mDelayToShowCloseButton
    }

    fun setEnableUserInteraction(mEnableUserInteraction: Boolean) {
        enableUserInteraction = mEnableUserInteraction
    }

    /**
     * Makes the button visible immediately, then starts the hide countdown from
     * delayToHideCloseButton if none is already running.
     */
    fun showCloseButton() {
        closeButton.visibility = View.VISIBLE
        if(timerCloseButtonHide == null) {
            object : CountDownTimer(delayToHideCloseButton, 1000) {

                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    Handler(Looper.getMainLooper()).post{
                        hideCloseButton()
                    }
                }
            }.apply{
                start()
                timerCloseButtonHide = this
            }
        }

    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}

    override fun onError(youTubePlayer: YouTubePlayer, playerError: PlayerConstants.PlayerError) {}

    override fun onReady(youTubePlayer: YouTubePlayer) {}

    override fun onStateChange(youTubePlayer: YouTubePlayer, playerState: PlayerConstants.PlayerState) {}

    override fun onVideoId(youTubePlayer: YouTubePlayer, s: String) {}

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}

    /**
     * Nullable overload that forwards to the Boolean version below.
     */
    override fun showUi(b: Boolean?): PlayerUiController {
        showUi(b!!)
        return this
    }

    /**
     * Shows or hides the whole overlay root, not just the close button.
     */
    fun showUi(aBoolean: Boolean): PlayerUiController {
        rootView.visibility = if (aBoolean) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Implemented by the activity, which cancels playback when the close button is tapped.
     */
    interface PlayerUiControllerListener {

        fun onCloseButton()

    }

    /**
     * Menu that only keeps items in a list: removeItem(i) removes by list index, and show and
     * dismiss do nothing, so the items are never displayed.
     */
    inner class PromotionWebVideoPlayerMenu(context: Context) : YouTubePlayerMenu {
        private val menuItems = ArrayList<MenuItem>()

        override fun addItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.add(menuItem)
            return this
        }

        override fun removeItem(i: Int): YouTubePlayerMenu {
            menuItems.removeAt(i)
            return this
        }

        override fun removeItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.remove(menuItem)
            return this
        }

        override fun show(view: View) {

        }

        override fun dismiss() {

        }
    }

}
