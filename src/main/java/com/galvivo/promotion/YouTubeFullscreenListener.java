/*
 * Shared YouTube player fullscreen listener that ignores every fullscreen change; the private
 * constructor makes INSTANCE its only instance.
 */
package com.galvivo.promotion;

import com.google.android.youtube.player.YouTubePlayer;

public final class YouTubeFullscreenListener implements YouTubePlayer.OnFullscreenListener
{
    public static final YouTubeFullscreenListener INSTANCE = new YouTubeFullscreenListener();
    
    private YouTubeFullscreenListener()
    {
    }

    @Override
    public void onFullscreen(boolean isFullscreen)
    {
    }
}
