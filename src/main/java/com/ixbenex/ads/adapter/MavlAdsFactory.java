/*
 * Builds ad objects of four kinds for a caller, but only once the shared MavlAdManager reports it
 * is initialized. getInstance returns a single factory that is created lazily. createAd checks
 * initialization first, then switches on the requested type to construct the matching adapter. A
 * construction failure inside an adapter becomes a logged warning and a null result rather than an
 * exception.
 */
package com.ixbenex.ads.adapter;

import android.app.Activity;
import android.util.Log;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.commons.MavlAd;
import com.ixbenex.ads.commons.MavlException;

public class MavlAdsFactory {

    private static final String TAG = MavlAdsFactory.class.getSimpleName();

    private MavlAdManager mMavlAdManager;

    /**
     * This holder class is initialized only when getInstance first touches it, so the one factory
     * is built lazily and once, and the JVM's class initialization keeps concurrent callers from
     * building two.
     */
    private static class LazyHolder {
        private static final MavlAdsFactory INSTANCE = new MavlAdsFactory();
    }

    public static final MavlAdsFactory getInstance() {
        return LazyHolder.INSTANCE;
    }

    private MavlAdsFactory() {
        mMavlAdManager = MavlAdManager.getInstance();
    }

    public enum ENUM_AD_TYPE {
        BANNER, INTERSTITIAL, NATIVE, REWARDED_VIDEO
    }

    public MavlAd createAd(ENUM_AD_TYPE type, String id) throws MavlException {
        // Passes a null Activity; of the four branches, only the rewarded video one uses the
        // activity.
        return createAd(null, type, id);
    }

    public MavlAd createAd(Activity activity, ENUM_AD_TYPE type, String id) throws MavlException {
        // An uninitialized manager is the only failure this method reports by throwing; errors
        // raised inside the adapters are caught below.
        if (!checkValid()) throw new MavlException(MavlException.ENUM_MSG.INIT);
        MavlAd mad = null;
        try {
            switch (type) {
                case NATIVE:
                    mad = createNativeAd(id);
                    break;
                case BANNER:
                    mad = createBannerAd(id);
                    break;
                case INTERSTITIAL:
                    mad = createInterstitialAd(id);
                    break;
                case REWARDED_VIDEO:
                    mad = createVideoRewardVideoAd(activity, id);
                    break;
                default:
                    Log.w(TAG, "Cannot create invalid type ad.");
                    break;
            }
        } catch (MavlException e) {
            Log.w(TAG, "Cannot create a valid ad: " + e.getMessage());
        }
        return mad;
    }

    private MavlAd createNativeAd(String id) throws MavlException {
        return new MavlNativeAdImpl(id);
    }

    private MavlAd createBannerAd(String id) throws MavlException {
        return new MavlBannerAdImpl(id);
    }

    private MavlAd createInterstitialAd(String id) throws MavlException {
        return new MavlInterstitialAdImpl(id);
    }

    private MavlAd createVideoRewardVideoAd(Activity activity, String id) throws MavlException {
        return new MavlRewardedVideoAdImpl(activity, id);
    }

    private boolean checkValid() {
        return mMavlAdManager.isInitialized();
    }

}
