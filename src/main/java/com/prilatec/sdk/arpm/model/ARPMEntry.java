/*
 * Immutable pair of a show flag and label text, built by ARPMLabel.labelInfoParsing and read by
 * addLabel.
 */
package com.prilatec.sdk.arpm.model;

/**
 * The ad label the ad list asks for: whether to show it and its text.
 */
public class ARPMEntry {
    private final boolean use;
    private final String text;

    public ARPMEntry(boolean use, String text) {
        this.use = use;
        this.text = text;
    }

    public boolean isUse() {
        return use;
    }

    public String getText() {
        return text;
    }
}
