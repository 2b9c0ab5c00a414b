package com.ixbenex.ads.commons;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Unlike the other formats, loading needs a MavlAdViewHolder with the layout's view ids, and
 * getAdView may return null.
 */
public interface MavlNativeAd<T> extends MavlAd<T> {
    /**
     * load native ads
     *
     * @param holder   the holder of ad view
     * @param listener
     * @return the view of native ad
     * @throws MavlException
     */
    ViewGroup loadAd(@NonNull MavlAdViewHolder holder,
                     @NonNull MavlAdListener<T> listener) throws MavlException;

    /**
     * get the  view of native ad
     *
     * @return
     */
    @Nullable
    ViewGroup getAdView();
}
