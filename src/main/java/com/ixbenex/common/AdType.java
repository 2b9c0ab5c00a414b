/*
 * Holds the string constants that name each ad type. STATIC_NATIVE and VIDEO_NATIVE use the values
 * json and json_video rather than their constant names.
 */
package com.ixbenex.common;

/**
 * Lists Mavlink AdType Values
 */
public class AdType {
    public static final String HTML = "html";
    public static final String MRAID = "mraid";
    public static final String STATIC_NATIVE = "json";
    public static final String VIDEO_NATIVE = "json_video";
    public static final String REWARDED_VIDEO = "rewarded_video";
    public static final String REWARDED_PLAYABLE = "rewarded_playable";
    public static final String MULTI = "multi";
    public static final String CLEAR = "clear";
    public static final String CUSTOM = "custom";
    public static final String INTERSTITIAL = "interstitial";
}
