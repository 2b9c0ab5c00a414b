package com.ixbenex.ads.commons;

/**
 * ads listener
 *
 * @param <T>
 */
public class MavlVideoAdListener<T> extends MavlAdListener<T> {
    /**
     * the ad content started.
     *
     * @param ad
     */
    public void onAdContentStart(T ad){}

    /**
     * showing the ad content failed.
     *
     * @param ad
     * @param errorCode
     */
    public void onAdContentShowFailed(T ad, MavlErrorCode errorCode){}

    /**
     * the ad content finished.
     *
     * @param ad
     */
    public void onAdContentDone(T ad){}
}
