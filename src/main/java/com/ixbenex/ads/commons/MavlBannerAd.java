package com.ixbenex.ads.commons;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * banner ads interface
 *
 * @param <T>
 */
public interface MavlBannerAd<T> extends MavlAd<T> {
    /**
     * 加载 Banner
     *
     * @param listener
     * @return the view of banner ad
     * @throws MavlException
     */
    @NonNull
    ViewGroup loadAd(@NonNull MavlAdListener<T> listener) throws MavlException;

    /**
     * refresh ads
     */
    void refresh();

    /**
     * Width and height of the banner as the implementation reports them; this interface fixes no
     * unit.
     */
    int getAdWidth();
    int getAdHeight();
}
