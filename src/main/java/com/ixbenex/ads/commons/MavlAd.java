package com.ixbenex.ads.commons;

/**
 * ad basic class
 *
 * @param <T>
 */
public interface MavlAd<T> {
    /**
     * destroy ads
     */
    void destroyAd();
}
