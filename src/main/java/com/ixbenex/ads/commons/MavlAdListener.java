package com.ixbenex.ads.commons;

/**
 * ad loading listener
 *
 * @param <T>
 */
public class MavlAdListener<T> {
    /**
     * the loading of ad is failed
     *
     * @param ad
     */
    public void onAdFailedToLoad(T ad, MavlErrorCode error) {
    }

    /**
     * ad is load the ad successfully.
     *
     * @param ad
     */
    public void onAdLoaded(T ad) {
    }

    /**
     * the ad is clicked.
     *
     * @param ad
     */
    public void onAdClicked(T ad) {
    }

    /**
     * The ad was impressed.
     *
     * @param ad
     */
    public void onAdImpression(T ad) {
    }

    /**
     * remove ad from view hierarchy if needed
     *
     * @param ad
     */
    public void onAdClosed(T ad) {
    }

    /**
     * the ad is open
     *
     * @param ad
     */
    public void onAdOpened(T ad) {
    }

    /**
     * the ad is leaved from activity.
     *
     * @param ad
     */
    public void onAdLeftApplication(T ad) {
    }

    /**
     * the ad content is loaded.
     *
     * @param ad
     */
    public void onAdContentLoaded(T ad) {
    }

}
