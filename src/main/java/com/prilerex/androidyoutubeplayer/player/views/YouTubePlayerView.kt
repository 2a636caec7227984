/*
 * Wraps the core YouTubePlayerView so apps work with this package's player, listener and options
 * types. initializePlayer starts the core view once and wraps the listener in a Relay. When the
 * core reports ready, the Relay hands the core player to the inner Player, which runs any calls
 * queued before then. Every callback reaches the app with that same Player, and core enums are
 * converted by name.
 */
package com.prilerex.androidyoutubeplayer.player.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants as CoreConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer as CorePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener as CoreListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView as CoreView
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController

/**
 * The player view, laid over androidyoutubeplayer-core's YouTubePlayerView (an IFrame player in a
 * WebView). Its lifecycle events are handed on to that view.
 */
class YouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    /**
     * Automatic initialization is off, so the core view starts only through initializePlayer, with
     * the options this view supplies.
     */
    private val coreView = CoreView(context).apply { enableAutomaticInitialization = false }
    /**
     * One Player per view; getYouTubePlayer and every listener callback hand out this same object.
     */
    private val player = Player()
    private var initialized = false

    /**
     * The core player has no built-in controls of its own to show or hide (they belong to the
     * IFrame page, set through IFramePlayerOptions), so this controller only answers for them.
     */
    val playerUiController: PlayerUiController = object : PlayerUiController {
        override fun showUi(show: Boolean?): PlayerUiController = this
    }

    init {
        addView(coreView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun initializePlayer(listener: YouTubePlayerListener, handleNetworkEvents: Boolean, playerOptions: IFramePlayerOptions) {
        // A second call throws IllegalStateException from check, so the core view is initialized
        // only once.
        check(!initialized) { "This YouTubePlayerView has already been initialized." }
        initialized = true
        coreView.initialize(Relay(listener), handleNetworkEvents, playerOptions.toCoreOptions())
    }

    /**
     * Returns null before initializePlayer. Afterwards it returns the Player even before the core
     * is ready, and calls made then wait in its queue.
     */
    fun getYouTubePlayer(): YouTubePlayer? = if (initialized) player else null

    fun inflateCustomPlayerUi(@LayoutRes layoutId: Int): View = coreView.inflateCustomPlayerUi(layoutId)

    /**
     * Each call wraps the listener in a new Relay; a null listener returns false without touching
     * the core view.
     */
    fun addYouTubePlayerListener(listener: YouTubePlayerListener?): Boolean =
        listener != null && coreView.addYouTubePlayerListener(Relay(listener))

    fun enterFullScreen() {
        layoutParams?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning layoutParams back makes the view lay itself out again with the new sizes;
            // a view without layout params is left unchanged.
            layoutParams = it
        }
        coreView.matchParent()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Events arrive only after this view has been added as an observer of a Lifecycle.
        coreView.onStateChanged(source, event)
    }

    /** Runs each call on the core player, or keeps it until the player is ready. */
    private inner class Player : YouTubePlayer {
        private var core: CorePlayer? = null
        private val pending = ArrayList<(CorePlayer) -> Unit>()

        fun ready(corePlayer: CorePlayer) {
            // Only the first ready call counts; a second Relay reporting ready does not replace
            // the core or rerun anything.
            if (core != null) return
            core = corePlayer
            pending.forEach { it(corePlayer) }
            pending.clear()
        }

        private fun run(action: (CorePlayer) -> Unit) {
            // The action returns Unit, so the elvis branch runs only when core is null; the call
            // is then queued and later run in the order given.
            core?.let(action) ?: pending.add(action)
        }

        /**
         * A null video id is passed on as an empty string.
         */
        override fun loadVideo(videoId: String?, startSeconds: Float) = run { it.loadVideo(videoId ?: "", startSeconds) }

        override fun cueVideo(videoId: String?, startSeconds: Float) = run { it.cueVideo(videoId ?: "", startSeconds) }
    }

    private inner class Relay(private val listener: YouTubePlayerListener) : CoreListener() {
        override fun onReady(youTubePlayer: CorePlayer) {
            // Marks the player ready before telling the listener, so queued calls run first and
            // calls made inside onReady go straight to the core.
            player.ready(youTubePlayer)
            listener.onReady(player)
        }

        /**
         * Relies on matching names: valueOf throws IllegalArgumentException for a core state that
         * has no constant of the same name in PlayerConstants.
         */
        override fun onStateChange(youTubePlayer: CorePlayer, state: CoreConstants.PlayerState) =
            listener.onStateChange(player, PlayerConstants.PlayerState.valueOf(state.name))

        override fun onError(youTubePlayer: CorePlayer, error: CoreConstants.PlayerError) =
            listener.onError(player, PlayerConstants.PlayerError.valueOf(error.name))

        override fun onCurrentSecond(youTubePlayer: CorePlayer, second: Float) = listener.onCurrentSecond(player, second)

        override fun onVideoLoadedFraction(youTubePlayer: CorePlayer, loadedFraction: Float) =
            listener.onVideoLoadedFraction(player, loadedFraction)

        override fun onVideoId(youTubePlayer: CorePlayer, videoId: String) = listener.onVideoId(player, videoId)
    }
}
