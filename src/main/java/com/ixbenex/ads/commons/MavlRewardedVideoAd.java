package com.ixbenex.ads.commons;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Also a LifecycleListener, so the host activity must forward its lifecycle callbacks, as
 * MavlVideoActivity does.
 */
public interface MavlRewardedVideoAd<T> extends LifecycleListener, MavlAd<T> {
    /**
     * Load rewarded video
     *
     * @param listener
     * @return the view of rewarded video ad
     * @throws MavlException
     */
    @NonNull ViewGroup loadAd(@NonNull MavlAdListener<T> listener) throws MavlException;

    /**
     * Show the ad
     *
     * @return false if failing to show the ad, otherwise return true
     */
    boolean showVideoAd();

    /** get reward label */
    String getLabel();

    /** get reward amount */
    int getAmount();

    /** return true if the current reward is success. */
    boolean isSuccess();
}
