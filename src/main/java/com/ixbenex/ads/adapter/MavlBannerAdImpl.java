/*
 * Wraps a MavlinkView banner behind the MavlBannerAd interface. The constructor validates the id
 * and the manager state, then creates the view with the manager's application context. loadAd
 * installs a listener that forwards banner events to the caller's listener, starts the load, and
 * returns the view itself for placement in a layout. The other methods delegate to the view,
 * returning 0 or doing nothing when the manager reports it is not initialized.
 */
package com.ixbenex.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.commons.MavlAdListener;
import com.ixbenex.ads.commons.MavlBannerAd;
import com.ixbenex.ads.commons.MavlException;
import com.ixbenex.mobileads.MavlinkErrorCode;
import com.ixbenex.mobileads.MavlinkView;

import java.lang.ref.WeakReference;

class MavlBannerAdImpl implements MavlBannerAd<MavlBannerAd> {
    private final MavlinkView mMavlinkView;
    private final String mId;
    private MavlAdManager mAdManager;
    /**
     * Holds the application context weakly; destroyAd clears it, and get() returns null after
     * that.
     */
    private WeakReference<Context> mContext;

    MavlBannerAdImpl(String id) throws MavlException {
        // A null or empty id fails before any manager lookup; for example, createAd(BANNER, "")
        // raises INVALID_ID here, which the factory logs and turns into a null result.
        if (TextUtils.isEmpty(id)) throw new MavlException(MavlException.ENUM_MSG.INVALID_ID);

        mAdManager = MavlAdManager.getInstance();
        if (!mAdManager.isInitialized()) throw new MavlException(MavlException.ENUM_MSG.INIT);
        Context context = mAdManager.getAppContext();
        if (context == null) throw new MavlException(MavlException.ENUM_MSG.INIT);

        mContext = new WeakReference<>(context);
        mId = id;
        mMavlinkView = new MavlinkView(mContext.get());
        mMavlinkView.setAdUnitId(id);
    }

    @Override
    public int getAdWidth() {
        if (!checkValid()) return 0;
        return mMavlinkView.getAdWidth();
    }

    @Override
    public int getAdHeight() {
        if (!checkValid()) return 0;
        return mMavlinkView.getAdHeight();
    }

    @Override
    public void refresh() {
        if (!checkValid()) return;
        mMavlinkView.forceRefresh();
    }

    @Override
    public ViewGroup loadAd(final MavlAdListener<MavlBannerAd> listener) {
        // The listener is set before loadAd is called on the view, so even the first loaded or
        // failed event is forwarded. Expansion maps to onAdContentLoaded, and collapse maps to
        // onAdClosed.
        mMavlinkView.setBannerAdListener(new MavlinkView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MavlinkView mavlinkView) {
                if (!checkValid() && validId(mavlinkView.getAdUnitId())) return;
                listener.onAdLoaded(MavlBannerAdImpl.this);
            }

            @Override
            public void onBannerFailed(MavlinkView mavlinkView, MavlinkErrorCode errorCode) {
                if (!checkValid() && validId(mavlinkView.getAdUnitId())) return;
                listener.onAdFailedToLoad(MavlBannerAdImpl.this, MavlUtils.getError(errorCode));
            }

            @Override
            public void onBannerClicked(MavlinkView mavlinkView) {
                if (!checkValid() && validId(mavlinkView.getAdUnitId())) return;
                listener.onAdClicked(MavlBannerAdImpl.this);
            }

            @Override
            public void onBannerExpanded(MavlinkView mavlinkView) {
                if (!checkValid() && validId(mavlinkView.getAdUnitId())) return;
                listener.onAdContentLoaded(MavlBannerAdImpl.this);
            }

            @Override
            public void onBannerCollapsed(MavlinkView mavlinkView) {
                if (!checkValid() && validId(mavlinkView.getAdUnitId())) return;
                listener.onAdClosed(MavlBannerAdImpl.this);
            }
        });
        mMavlinkView.loadAd();

        // The same final view instance is returned on every call, so the caller adds it to its own
        // view hierarchy once.
        return mMavlinkView;
    }

    @Override
    public void destroyAd() {
        if (!checkValid()) return;
        mMavlinkView.destroy();
        if (mContext != null) {
            mContext.clear();
        }
    }

    /**
     * Compares the stored id with the ad unit id reported by a callback; a null argument yields
     * false.
     */
    private boolean validId(String id) {
        return mId != null && mId.equals(id);
    }

    private boolean checkValid() {
        return mAdManager.isInitialized();
    }
}
