/*
 * Gives every YouTubePlayerListener callback an empty body, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.prilerex.androidyoutubeplayer.player.listeners

import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer

abstract class AbstractYouTubePlayerListener : YouTubePlayerListener {
    /**
     * Empty like the others; a subclass that needs the player must override this method.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {}
    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}
    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
}
