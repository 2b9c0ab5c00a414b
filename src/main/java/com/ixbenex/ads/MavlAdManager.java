/*
 * Lazily created, process-wide singleton that starts third-party ad SDKs and then the Mavlink
 * mediation SDK. init keeps the Context weakly, initializes Google Mobile Ads muted and starts the
 * AudienceNetworkAds SDK through reflection. registerActivity keeps the current Activity weakly.
 * initMavlinkSdk adds two rewarded adapter class names to a shared static list and builds an
 * SdkConfiguration from mediation settings and any bidder classes found on the classpath. It hands
 * that configuration to Mavlink.initializeSdk, and it does nothing until init has stored a live
 * Context.
 */
package com.ixbenex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.ixbenex.common.AppUtils;
import com.ixbenex.common.Mavlink;
import com.ixbenex.common.MavlinkAdvancedBidder;
import com.ixbenex.common.MediationSettings;
import com.ixbenex.common.SdkConfiguration;
import com.ixbenex.common.SdkInitializationListener;
import com.ixbenex.common.logging.MavlinkLog;
import com.ixbenex.common.util.Reflection;
import com.ixbenex.mobileads.FacebookRewardedVideo;
import com.ixbenex.mobileads.GooglePlayServicesRewardedVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * description：Ad manager, gives interface for activity init and SDK init for ad networks.
 * <p>
 */

public class MavlAdManager {

    /**
     * Static, so every call on the singleton shares it. Each add is guarded by contains, so every
     * adapter name appears at most once, and the list is given directly to withNetworksToInit.
     */
    private static final List<String> mNetworksToInit = new LinkedList<>();
    private static final String TAG = "MavlAdManager";
    private static final String CUSTOM_INTERSTITIAL_FAN_BIDDING = "com.ixbenex.mobileads.FacebookAdvancedBidder";
    private static final String CUSTOM_INTERSTITIAL_ADCOLONY_BIDDING = "com.ixbenex.mobileads.AdColonyAdvancedBidder";
    private static final String CUSTOM_REWARDED_FAN_ADAPTER = "com.ixbenex.mobileads.FacebookRewardedVideo";
    private static final String CUSTOM_REWARDED_GOOGLE_ADAPTER = "com.ixbenex.mobileads.GooglePlayServicesRewardedVideo";
    /**
     * Weak references let the long-lived singleton hold the Activity and Context without keeping
     * them alive. Once a referent is collected, the getters return null.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private WeakReference<Context> mContext;

    public static final MavlAdManager getInstance() {
        return MavlAdManager.MavlAdManagerHolder.INSTANCE;
    }

    public static void init(Context context) {
        MavlAdManager manager = MavlAdManager.getInstance();
        // Runs only when no Context is held or the old one was collected. A second call while a
        // live Context is held is ignored, so the SDKs are not initialized twice.
        if (manager.mContext == null || manager.mContext.get() == null) {
            manager.mContext = new WeakReference<>(context);
            manager.initAdSdk(context);
        }
    }

    public Context getAppContext() {
        return mContext != null ? mContext.get() : null;
    }

    public Activity getActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    public boolean isInitialized() {
        return getAppContext() != null;
    }

    private void initAdSdk(Context context) {

        // When the manifest has no such metadata, null is passed rather than the string "null"
        // that String.valueOf would produce.
        Object appIdValue = AppUtils.loadDefaultsFromMetadata(context, "com.google.android.gms.ads.APPLICATION_ID");
        MobileAds.initialize(context, appIdValue == null ? null : String.valueOf(appIdValue));
        MobileAds.setAppMuted(true);
        initFanSdk(context);

    }

    /**
     * Only the AppLovinManager wrapper is started here, because its init method takes an Activity
     * rather than a Context.
     */
    public void initialActivitySdk(Activity activity) {
        initAppLovinSdk(activity);
    }

    public void initFanSdk(Context context) {
        // The class lookup keeps this SDK optional: if the class is absent, nothing is invoked and
        // only an error is logged.
        if (Reflection.classFound("com.facebook.ads.AudienceNetworkAds")) {
            try {
                Class fanClass = Class.forName("com.facebook.ads.AudienceNetworkAds");

                Reflection.MethodBuilder checkInitMethodBuilder =
                        new Reflection.MethodBuilder(fanClass, "isInitialized")
                                .setStatic(fanClass)
                                .addParam(Context.class, context);

                Object isInited = checkInitMethodBuilder.execute();
                // initialize is called only when isInitialized returned Boolean false. A null or
                // non-Boolean result skips it, and any reflective failure is logged rather than
                // thrown.
                if (isInited instanceof Boolean && !(Boolean) isInited) {
                    Reflection.MethodBuilder initMethodBuilder =
                            new Reflection.MethodBuilder(fanClass, "initialize")
                                    .setStatic(fanClass)
                                    .addParam(Context.class, context);
                    initMethodBuilder.execute();
                }

            } catch (Exception ex) {
                MavlinkLog.e("Error init FAN ", ex);
            }
        } else {
            // couldn't find FAN
            MavlinkLog.e("FAN not supported.");
        }
    }

    private void initAppLovinSdk(Activity activity) {
        // The static init(Activity) is invoked only when the wrapper class exists on the
        // classpath. Exceptions are caught and logged.
        if (Reflection.classFound("com.ixbenex.mobileads.AppLovinManager")) {
            try {
                Class appLovinClass = Class.forName("com.ixbenex.mobileads.AppLovinManager");

                Reflection.MethodBuilder methodBuilder =
                        new Reflection.MethodBuilder(appLovinClass, "init")
                                .setStatic(appLovinClass)
                                .addParam(Activity.class, activity);
                methodBuilder.execute();

            } catch (Exception ex) {
                MavlinkLog.e("Error init AerServer ", ex);
            }
        } else {
            // couldn't find ads sdk
            MavlinkLog.e("AerServer not supported.");
        }
    }

    /**
     * Replaces any earlier Activity, so the most recently registered one is what initMavlinkSdk
     * prefers.
     */
    public void registerActivity(Activity activity) {
        if (mActivityWeakReference != null) {
            mActivityWeakReference.clear();
        }
        mActivityWeakReference = new WeakReference<>(activity);
    }

    public void unregisterActivity(Activity activity) {
        // Only the current activity clears itself. The reference stays non-null but empty, and
        // getCurrentActivity then returns null.
        if (mActivityWeakReference != null && mActivityWeakReference.get() == activity) {
            mActivityWeakReference.clear();
        }
    }

    /**
     * Gives the same result as getActivity.
     */
    public Activity getCurrentActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    public void initMavlinkSdk(String unitId, SdkInitializationListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so both return before the network list or
        // settings are touched.
        if (TextUtils.isEmpty(unitId)) {
            MavlinkLog.w("unitId is empty, cannot initial SDK.");
            return;
        }
        // buildMediationSetting also registers both rewarded adapter names, so the overload below
        // finds them already present.
        MediationSettings[] settings = buildMediationSetting();
        initMavlinkSdk(unitId, listener, settings);
    }

    public void initMavlinkSdk(String unitId, SdkInitializationListener listener,
                               MediationSettings... settings) {
        // init ad network.
        if (!mNetworksToInit.contains(CUSTOM_REWARDED_FAN_ADAPTER)) mNetworksToInit.add(CUSTOM_REWARDED_FAN_ADAPTER);
        // Because of the contains guards, repeated calls leave the list unchanged. For example,
        // two calls still give a list of size two.
        if (!mNetworksToInit.contains(CUSTOM_REWARDED_GOOGLE_ADAPTER)) mNetworksToInit.add(CUSTOM_REWARDED_GOOGLE_ADAPTER);

        final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(unitId);
        // A null or empty varargs array leaves the builder's mediation settings unset.
        if (settings != null && settings.length > 0) {
            configBuilder.withMediationSettings(settings);
        }
        configBuilder.withNetworksToInit(mNetworksToInit);
        Collection<Class<? extends MavlinkAdvancedBidder>> bidders = buildBidder();
        // Bidders are set only when at least one bidder class loaded. With none on the classpath,
        // withAdvancedBidders is not called.
        if (bidders.size() > 0) {
            configBuilder.withAdvancedBidders(bidders);
        }
        SdkConfiguration sdkConfiguration = configBuilder.build();

        Context activity = getCurrentActivity();
        Context context = getAppContext();

        // The configuration is built before this check, so without a live Context from init it is
        // discarded and nothing starts.
        if (context == null) {
            MavlinkLog.w("Context is empty, cannot initial SDK.");
            return;
        }
        // A registered, still-live Activity takes precedence over the stored Context.
        Mavlink.initializeSdk(
                activity == null ? context : activity,
                sdkConfiguration, listener);
    }

    /**
     * Each bidder class is loaded by name. A missing class has its stack trace printed and is
     * skipped, so the result holds zero, one or two classes in array order.
     */
    private Collection<Class<? extends MavlinkAdvancedBidder>> buildBidder() {
        Collection<Class<? extends MavlinkAdvancedBidder>> bidderClasses = new ArrayList<>();
        String[] biddingNames = {
                CUSTOM_INTERSTITIAL_FAN_BIDDING,
                CUSTOM_INTERSTITIAL_ADCOLONY_BIDDING
        };

        for (String biddingName : biddingNames) {
            Class<? extends MavlinkAdvancedBidder> biddingClass = null;
            Class clazz;
            try {
                clazz = Class.forName(biddingName);
                biddingClass = clazz.asSubclass(MavlinkAdvancedBidder.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (biddingClass != null) {
                bidderClasses.add(biddingClass);
            }
        }
        return bidderClasses;
    }

    /**
     * Returns exactly two settings, Facebook rewarded and then Google rewarded. As a side effect,
     * it registers the matching adapter names in the shared network list.
     */
    public MediationSettings[] buildMediationSetting() {
        List<MediationSettings> settings = new ArrayList<>();
        if (!mNetworksToInit.contains(CUSTOM_REWARDED_FAN_ADAPTER)) mNetworksToInit.add(CUSTOM_REWARDED_FAN_ADAPTER);
        settings.add(new FacebookRewardedVideo.FanVideoMediationSettings());
        if (!mNetworksToInit.contains(CUSTOM_REWARDED_GOOGLE_ADAPTER)) mNetworksToInit.add(CUSTOM_REWARDED_GOOGLE_ADAPTER);
        settings.add(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings());
        // An array sized to the list lets toArray fill it in place; here its length is two.
        MediationSettings[] mediationSettings = new MediationSettings[settings.size()];
        settings.toArray(mediationSettings);
        return mediationSettings;
    }

    /**
     * Only Mavlink is torn down. The weak Context and Activity references are kept, so
     * isInitialized does not change.
     */
    public void destroy() {
        Mavlink.destroy();
    }

    private void initAppmonetSdk(Context context) {}


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization guarantees that happens once.
     */
    private static class MavlAdManagerHolder {
        private static final MavlAdManager INSTANCE = new MavlAdManager();
    }

    /**
     * Extends the initialization callback with a target ad id and a load time, so it can be passed
     * wherever an SdkInitializationListener is accepted.
     */
    public interface AdLoadInitListener extends SdkInitializationListener {
        String getTargetAdId();

        long loadTime();
    }
}
