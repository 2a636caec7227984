/*
 * Player events for readiness, state changes, errors, the playback second, the loaded fraction and
 * the video id, each passed with the player that raised it.
 */
package com.prilerex.androidyoutubeplayer.player.listeners

import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer

interface YouTubePlayerListener {
    /**
     * The player passed here is the same object getYouTubePlayer returns.
     */
    fun onReady(youTubePlayer: YouTubePlayer)
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState)
    fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError)
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)
    fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float)
    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String)
}
