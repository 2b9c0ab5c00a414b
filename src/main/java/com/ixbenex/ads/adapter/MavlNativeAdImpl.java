/*
 * Requests a native ad through MavlinkNative and exposes the rendered view. The constructor
 * validates the id and the manager state and prepares one network listener. loadAd records the
 * caller's listener, builds a MavlinkNative from the holder's resource ids and optional extras,
 * attaches that listener and sends a request. When the ad arrives, the listener creates, renders
 * and prepares its view, stores it for getAdView, hooks impression and click events, then reports
 * onAdLoaded. loadAd itself returns null because the view exists only after that callback;
 * destroyAd tears down both the request object and the loaded ad.
 */
package com.ixbenex.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.commons.MavlAdListener;
import com.ixbenex.ads.commons.MavlAdViewHolder;
import com.ixbenex.ads.commons.MavlException;
import com.ixbenex.ads.commons.MavlNativeAd;
import com.ixbenex.nativeads.MavlinkNative;
import com.ixbenex.nativeads.MavlinkNativeAd;
import com.ixbenex.nativeads.NativeAd;
import com.ixbenex.nativeads.NativeErrorCode;
import com.ixbenex.nativeads.RequestParameters;

import java.lang.ref.WeakReference;

class MavlNativeAdImpl implements MavlNativeAd<MavlNativeAd> {
    private final String mNativeAdID;
    /**
     * Created once per instance and reused by every loadAd, so all loads write their results into
     * the same mNativeAd and mAdView fields.
     */
    private final MavlinkNative.MavlinkNativeNetworkListener mMavlinkNativeNetworkListener;
    private NativeAd mNativeAd;
    /**
     * Stays null until onNativeLoad runs, so getAdView yields null before a load completes.
     */
    private ViewGroup mAdView;
    private MavlAdManager mAdManager;
    private WeakReference<Context> mContext;
    private MavlinkNative mMavlinkNative;
    private MavlAdListener<MavlNativeAd> mAdListener;

    MavlNativeAdImpl(String id) throws MavlException {
        if (TextUtils.isEmpty(id)) throw new MavlException(MavlException.ENUM_MSG.INVALID_ID);

        mAdManager = MavlAdManager.getInstance();
        if (!mAdManager.isInitialized()) throw new MavlException(MavlException.ENUM_MSG.INIT);
        Context context = mAdManager.getAppContext();
        if (context == null) throw new MavlException(MavlException.ENUM_MSG.INIT);

        mContext = new WeakReference<>(context);
        mNativeAdID = id;
        mMavlinkNativeNetworkListener = new MavlinkNative.MavlinkNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                if (!checkValid() && validId(nativeAd.getAdUnitId())) return;
                mNativeAd = nativeAd;
                // The view is created, rendered and prepared before the event listener is set and
                // before onAdLoaded fires, so a caller reading getAdView inside onAdLoaded gets
                // the finished view. createAdView receives the application context and a null
                // parent, and its result is cast to ViewGroup.
                mAdView = (ViewGroup) mNativeAd.createAdView(mContext.get(), null);
                mNativeAd.renderAdView(mAdView);
                mNativeAd.prepare(mAdView);
                mNativeAd.setMavlinkNativeEventListener(new NativeAd.MavlinkNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        if (!checkValid() && validId(nativeAd.getAdUnitId())) return;
                        if (mAdListener != null) {
                            mAdListener.onAdImpression(MavlNativeAdImpl.this);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        if (!checkValid() && validId(nativeAd.getAdUnitId())) return;
                        if (mAdListener != null) {
                            mAdListener.onAdClicked(MavlNativeAdImpl.this);
                        }
                    }

                    // Swipe notifications are accepted and ignored.
                    @Override
                    public void setSwipe(boolean isSwipe) {

                    }
                });

                if (mAdListener != null) {
                    mAdListener.onAdLoaded(MavlNativeAdImpl.this);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (!checkValid()) return;
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(MavlNativeAdImpl.this, MavlUtils.getError(errorCode));
                }
            }

            @Override
            public void onNativeContentLoad() {
                if (!checkValid()) return;
                if (mAdListener != null) {
                    mAdListener.onAdContentLoaded(MavlNativeAdImpl.this);
                }
            }
        };
    }

    @Override
    public ViewGroup loadAd(MavlAdViewHolder holder, MavlAdListener<MavlNativeAd> listener) {
        // While the manager is uninitialized, this returns null without building a request and
        // leaves any earlier listener in place.
        if (!checkValid()) return null;
        MavlinkNativeAd.Builder builder = new MavlinkNativeAd.Builder().withActivity(mContext.get()).withAdId(mNativeAdID);
        mAdListener = listener;
        // Extras are added only for positive ids. A holder with adRateId 0 sends no "rate_id",
        // while adSocialId 5 adds "social_context_id" with the value 5.
        if (holder.adSocialId > 0) {
            builder.withExtra("social_context_id", holder.adSocialId);
        }
        if (holder.adRateId > 0) {
            builder.withExtra("rate_id", holder.adRateId);
        }
        builder.nativeRender(holder.layoutId, holder.mainImageId,
                holder.iconImageId, holder.titleId,
                holder.bodyId, holder.callToActionId,
                holder.adChoiceId)
                .networkListener(mMavlinkNativeNetworkListener);
        mMavlinkNative = builder.build();
        // When build() returns null, no request is made and the caller's listener receives no
        // event.
        if (mMavlinkNative != null) {
            RequestParameters requestParameters =
                    new RequestParameters.Builder().build();

            // The request carries default parameters taken from an empty builder.
            mMavlinkNative.makeRequest(requestParameters);
        }
        return null;
    }

    @Override
    public ViewGroup getAdView() {
        if (!checkValid()) return null;
        return mAdView;
    }

    @Override
    public void destroyAd() {
        if (!checkValid()) return;
        // Each part is null-checked because destroyAd may run before loadAd, or before any ad has
        // arrived.
        if (mMavlinkNative != null) {
            mMavlinkNative.destroy();
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        if (mContext != null) {
            mContext.clear();
        }
    }

    private boolean validId(String id) {
        return mNativeAdID != null && mNativeAdID.equals(id);
    }

    private boolean checkValid() {
        return mAdManager.isInitialized();
    }
}
