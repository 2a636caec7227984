/*
 * Holds mutable request settings whose defaults are false, empty and zero. reset() restores
 * exactly those defaults, so one instance can be reused between requests.
 */
package com.prilatec.sdk;

/**
 * Per-ad request options handed to the network adapters: direct (show as soon as loaded),
 * child-directed, mute, the user id for server-side reward checks and the screen orientation.
 */
public class AdOption {
    private boolean direct = false;
    private boolean childDirected = false;
    private boolean mute = false;
    /**
     * Starts empty, not null; setUserId stores whatever it gets, null included.
     */
    private String userId = "";
    /**
     * AppOpenGoogleAdMob loads a portrait ad for any value other than
     * BaseAppOpen.ORIENTATION_LANDSCAPE.
     */
    private int orientation = 0;

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    /**
     * When true, GoogleRequest.configure mutes the Google SDK's app audio.
     */
    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void reset() {
        direct = false;
        childDirected = false;
        mute = false;
        userId = "";
        orientation = 0;
    }
}
