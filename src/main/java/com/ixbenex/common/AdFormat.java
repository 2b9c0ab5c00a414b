package com.ixbenex.common;

/**
 * The enum Ad format.
 */
public enum AdFormat {
    /**
     * Matches the four ad interfaces: banner, interstitial, native and rewarded video.
     */
    BANNER,
    INTERSTITIAL,
    NATIVE,
    REWARDED_VIDEO,
}
