/*
 * Two calls, each taking a video id that may be null and a start time in seconds.
 */
package com.prilerex.androidyoutubeplayer.player

/**
 * The player a YouTubePlayerView drives; calls made before the IFrame player is ready are kept
 * and run once it is.
 */
interface YouTubePlayer {
    fun loadVideo(videoId: String?, startSeconds: Float)
    fun cueVideo(videoId: String?, startSeconds: Float)
}
