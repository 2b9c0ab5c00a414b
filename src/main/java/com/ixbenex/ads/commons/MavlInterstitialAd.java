package com.ixbenex.ads.commons;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Interstitial ads interface
 *
 * @param <T>
 */
public interface MavlInterstitialAd<T> extends MavlAd<T> {
    /**
     * 加载 插屏 广告
     *
     * @param listener
     * @return the view of interstitial ad
     * @throws MavlException
     */
    @NonNull ViewGroup loadAd(@NonNull MavlAdListener<T> listener) throws MavlException;

    /**
     * refresh ad
     */
    void refresh();

    /**
     * Together with isLoading, isReady, isShowing and isIdle, this lets callers check state before
     * calling show(), which returns a boolean result.
     */
    boolean isDestroyed();

    /**
     * When the show interface poped up successfully, call this menthod.
     *
     * @return
     */
    boolean isShowing();
    
    /**
     * 当获取到有效广告后(收到onAdLoaded消息)，可以调用此接口
     * @return
     */
    boolean isReady();

    /** show ad*/
    boolean show();

    /**
     * Is the SDK loading the ads.
     * @return
     */
    boolean isLoading();

    /**
     * Is the SDK ready to show ad.
     * @return
     */
    boolean isIdle();
}
