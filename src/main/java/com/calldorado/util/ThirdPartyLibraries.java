/*
 * Starts, stops and reports to the bundled third-party SDKs: the InsightCore (P3) services, the
 * Tutela SDK reached through SDKFactory, and Tenjin loaded by reflection. Each one is gated on
 * ClientConfig flags and on ConditionUtils checking the accepted conditions. Static helpers keep a
 * per-library consent state in the "third_party_prefs" shared preferences. runThirdPartyLibraries
 * is the main entry: it drives P3 and Tutela only when a string read from the context matches the
 * configured app identifier, and then calls initTenjin in either case. A static decoder table
 * filled at class load backs readContextString and decodeTargetClassName, which several reflective
 * lookups depend on.
 */
package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import config.InsightConfig;

import com.calldorado.analytics.AnalyticsReporter;
import com.calldorado.analytics.alarm.AlarmScheduler;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.c1o.sdk.framework.SDKFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qualityinfo.InsightCore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Class that runs third party libraries that need to be activated
 */
public class ThirdPartyLibraries {

    /**
     * Enum to differentiate which tenjin event is dispatched
     */
    public  enum TenjinEvent { IMPRESSION, FIRST_AFTERCALL };

    /**
     * Shared tag for every log line in this class, including those written from the anonymous
     * receiver and the Tenjin callback proxy.
     */
    private static final String logTag = ThirdPartyLibraries.class.getSimpleName();

    /**
     * Names of the third party libraries whose acceptance state is stored.
     */
    public static final String[] libraryNames = new String[0];
    /**
     * Holds the feature flags and accepted conditions read by every run and deactivate path; the
     * Tenjin callback also writes the has-run flag and campaign id back into it.
     */
    private ClientConfig clientConfig;
    /**
     * Initialize the ThirdPartyLibraries with the provided context and clientConfig
     *
     * @param context
     * @param clientConfig
     */
    public ThirdPartyLibraries(Context context, ClientConfig clientConfig) {
        // Kept as given: it is not converted here, so code that needs the application context
        // calls getApplicationContext on it explicitly.
        this.appContext = context;
        this.clientConfig = clientConfig;
    }

    private String label = "";

    /**
     * Context used for all SDK calls, package lookups and receiver registration.
     */
    private final Context appContext;
    /**
     * Checks if the user has any new, unanswered libraries.
     *
     * @param context
     * @return true if the user has any new libraries that are unaccepted
     */
    public static boolean hasNewUnacceptedLibrary(Context context) {
        // Each library's state is read under its own name; a name that was never stored reads as
        // the default 0, so a new library counts as unanswered until setEulaAndPpState writes it.
        for(String library : libraryNames) {
            int state = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(library+"", 0);

            Logger.info(logTag, "hasNewUnacceptedLibrary: library = " + library + ", libState = " + state);
            // States 0 (unanswered) and 2 both make the user be asked again; states 1 and 3 do
            // not. For example, stored states {1, 3} return false, while {1, 2} return true at the
            // second library.
            boolean isUnaccepted = state == 0;

            if(isUnaccepted) {
                return true;
            }
            if(state == 2) {
                return true;
            }
        }
        // Reached when no library is in state 0 or 2, which includes the case of an empty name
        // list.
        return false;
    }

    /**
     * Returns true as soon as any library has the stored state 2, the state that
     * hasNewUnacceptedLibrary also treats as needing an answer; the preference is read twice per
     * library, once for the log and once for the test.
     */
    public static boolean hasAskLaterLibrary(Context context) {
        for(String library : libraryNames) {
            Logger.info(logTag, "hasAskLaterLibrary: Library = " + library + ", state = " + context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(library+"", 0));
            boolean isAskLater = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(library+"", 0) == 2;
            if(isAskLater) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one state from 0 to 3 to every library in the list, but a library already stored as 1
     * keeps that value. For example, stored 2 with new value 0 becomes 0, while stored 1 with new
     * value 3 stays 1.
     */
    public static void setEulaAndPpState(Context context, int eulaPPState) {
        for(String librayName: libraryNames) {
            // The range check runs once per library, so an invalid value logs one error for each
            // name and writes nothing.
            if(eulaPPState == 0 || eulaPPState == 1 || eulaPPState == 2 || eulaPPState == 3) {
                // a stored state of 1 is never overwritten
                boolean canOverwrite = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(librayName+"", 0) != 1;
                if(canOverwrite) {
                    // apply() commits the write asynchronously, so the in-memory preferences
                    // change at once but the disk write may still be pending when this method
                    // returns.
                    context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).edit().putInt(librayName+"", eulaPPState).apply();
                }
            } else {
                Logger.error(logTag, "setEulaAndPPState: Not a valid value.");
            }
        }
    }

    /**
     * Reads the Tenjin API key from the manifest meta-data of the package named by
     * readContextString; any failure along the way yields null, and the caller treats null as "do
     * not start".
     */
    private final String getTenjinAPIKeyFromManifest() {
        ApplicationInfo applicationInfo = null;
        // A missing package is logged, while any other exception (including one rethrown from
        // readContextString) silently leaves applicationInfo null.
        try {
            applicationInfo = appContext.getPackageManager().
                    getApplicationInfo(readContextString(appContext), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "Tenjin error " + e.getMessage());
        } catch (Exception e) {
            applicationInfo = null;
        }

        Bundle metadata = null;
        if (applicationInfo != null) {
            metadata = applicationInfo.metaData;
        } else {
            Logger.warn(logTag, "ApplicationInfo is null");
        }

        String tenjinKey = null;

        if (metadata != null) {
            tenjinKey = metadata.getString("com.calldorado.TenjinAPIKey");
        } else {
            Logger.warn(logTag, "Tenjin metadata is null");
        }

        return tenjinKey;
    }

    /**
     * Starts Tenjin once: it needs the Tenjin flag, the accepted Tenjin conditions, and no earlier
     * successful run. Because the has-run flag is only set from the onSuccess callback, a start
     * that never reaches that callback is tried again on the next call.
     */
    private final void initTenjin() {
        if (clientConfig.getTenjinEnabled() && ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions()) && !clientConfig.hasTenjinRun()) {
            String tenjinKey = getTenjinAPIKeyFromManifest();

            if (tenjinKey == null) {
                Logger.warn(logTag, "Tenjin key is null");
                return;
            }
            try {
                // Both the SDK class and its Callback interface must be present, since the
                // callback proxy below is built from that interface.
                if (ConditionUtils.isClassAvailable("com.tenjin.android.TenjinSDK")) {
                    if (ConditionUtils.isClassAvailable("com.tenjin.android.Callback")) {
                        Logger.info(logTag, "Tenjin detected in the app");

                        Class<?> tenjinSDKClass = ConditionUtils.loadClass("com.tenjin.android.TenjinSDK");
                        try {
                            // The static getInstance factory takes a context-typed first
                            // parameter, looked up through the decoded class name, and the API
                            // key.
                            Method getTenjinSDKInstanceMethod = tenjinSDKClass.getDeclaredMethod("getInstance",
                                    Class.forName(decodeTargetClassName()),
                                    String.class);

                            Object tenjinSDK = getTenjinSDKInstanceMethod.invoke(null, appContext, tenjinKey);

                            //Debug class constant value
                            Field tenjinVersion = tenjinSDK.getClass().getDeclaredField("sdkVersion");
                            tenjinVersion.setAccessible(true);
                            Logger.info(logTag, "Tenjin version = " + tenjinVersion.get(null));

                            // A dynamic proxy stands in for the Callback interface, so this class
                            // compiles without the Tenjin SDK on the classpath.
                            Object proxy = Proxy.newProxyInstance(Class.forName("com.tenjin.android.Callback").getClassLoader(), new Class[]{Class.forName("com.tenjin.android.Callback")}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                                    if ("onSuccess".equals(method.getName())) {
                                        // The run is marked as done as soon as onSuccess fires,
                                        // even when it carries no arguments, so initTenjin will
                                        // not start Tenjin again.
                                        clientConfig.setTenjinHasRun();

                                        if (objects != null) {

                                            // The arguments are taken by position as (clicked
                                            // link, first session, attribution map); of the map
                                            // entries, only campaign_id is stored.
                                            boolean clickedTenjinLink = (boolean) objects[0];
                                            boolean isFirstSession = (boolean) objects[1];

                                            Map<String, String> map = (Map<String, String>) objects[2];

                                            StringBuilder builder = new StringBuilder();
                                            for (String key : map.keySet()) {
                                                builder.append("key=").append(key).append(";value=").
                                                        append(map.get(key)).append("\n");

                                                if ("campaign_id".equals(key)) {
                                                    clientConfig.setTenjinCampaignId(map.get(key));
                                                }
                                            }
                                            builder.append("clickedTenjinLink=").append(clickedTenjinLink).append("\n");
                                            builder.append("isFirstSession=").append(isFirstSession).append("\n");

                                            Logger.info(logTag, "Tenjin callback = \n" + builder.toString());

                                            return objects[0] + " tenjin is back!";
                                        } else {
                                            Logger.info(logTag, "No arguments in the callback");
                                        }
                                    } else {
                                        Logger.warn(logTag, "No callback with overriding method called onSuccess");
                                    }

                                    // Every method call other than onSuccess, and onSuccess
                                    // without arguments, returns null.
                                    return null;
                                }
                            });

                            // The proxy is passed to getDeeplink before optIn and connect, so the
                            // callback is already in place when the connection produces a result.
                            Method setCallbackMethod = tenjinSDK.getClass().getDeclaredMethod("getDeeplink",
                                    Class.forName("com.tenjin.android.Callback"));
                            setCallbackMethod.invoke(tenjinSDK, proxy);

                            Method optInMethod = tenjinSDKClass.getMethod("optIn");
                            optInMethod.invoke(tenjinSDK);

                            Method connectMethod = tenjinSDKClass.getMethod("connect");
                            connectMethod.invoke(tenjinSDK);
                        } catch (Exception e) {
                            Logger.error(logTag, "Tenjin error " + e.getMessage());
                        }
                    } else {
                        Logger.warn(logTag, "No Tenjin callback interface detected");
                    }
                } else {
                    Logger.warn(logTag, "No Tenjin SDK class detected");
                }
            } catch (Exception e) {
                Logger.warn(logTag, "Tenjin exception occurred");
            }
        } else {
            Logger.warn(logTag, "Tenjin not running. Here are the conditions: "
                    + "getTenjinEnabled = " + clientConfig.getTenjinEnabled() + ", "
                    + "conditionsAccepted = " + ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions()) + ", "
                    + "Has Tenjin run already " + clientConfig.hasTenjinRun());
        }
    }

    /**
     * Sends a named Tenjin event when Tenjin is enabled and its conditions are accepted. Unlike
     * initTenjin it does not look at the has-run flag, and it also needs the manifest boolean
     * com.calldorado.SendTenjinEvent to be true. The manifest lookup is repeated here because both
     * the key and that flag come from the same meta-data bundle.
     */
    public final void sendTenjinEvent(TenjinEvent event) {

        if (clientConfig.getTenjinEnabled() && ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions())) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = appContext.getPackageManager().
                        getApplicationInfo(readContextString(appContext), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(logTag, "Tenjin error " + e.getMessage());
            } catch (Exception e) {
                applicationInfo = null;
            }

            if (applicationInfo == null) {
                Logger.warn(logTag, "ApplicationInfo is null");
                return;
            }

            Bundle metadata = applicationInfo.metaData;

            if (metadata != null) {

                //Get api key
                String tenjinAPIKey = metadata.getString("com.calldorado.TenjinAPIKey");

                if (tenjinAPIKey != null) {
                    // The flag defaults to false, so an app that does not declare it sends no
                    // events.
                    boolean send = metadata.getBoolean("com.calldorado.SendTenjinEvent", false);
                    if (send) {
                        try {

                            // Only the SDK class is checked here; the Callback interface is not
                            // needed to send events.
                            if (ConditionUtils.isClassAvailable("com.tenjin.android.TenjinSDK")) {
                                Class<?> tenjinSDKClass = ConditionUtils.loadClass("com.tenjin.android.TenjinSDK");
                                Method getTenjinSDKInstanceMethod = tenjinSDKClass.getDeclaredMethod("getInstance",
                                        Class.forName(decodeTargetClassName()),
                                        String.class);

                                Object tenjinSDK = getTenjinSDKInstanceMethod.invoke(null, appContext, tenjinAPIKey);

                                Method eventWithName = tenjinSDKClass.getMethod("eventWithName", String.class);

                                String eventName = null;
                                // Each enum constant maps to a fixed event name, so a constant
                                // added to TenjinEvent without a case here would pass a null name.
                                switch(event) {
                                    case IMPRESSION:
                                        eventName = "calldorado_impression";
                                        break;
                                    case FIRST_AFTERCALL:
                                        eventName = "calldorado_first_aftercall";
                                        break;
                                }
                                eventWithName.invoke(tenjinSDK, eventName);

                                Logger.info(logTag, "Tenjin event " + eventName + " dispatched");

                            } else {
                                Logger.warn(logTag, "No Tenjin SDK class detected");
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "Tenjin error " + e.getMessage());
                        }
                    } else {
                        Logger.warn(logTag, "Not sending tenjin event");
                    }
                } else {
                    Logger.warn(logTag, "Tenjin key is null");
                }
            } else {
                Logger.warn(logTag, "Tenjin metadata bundle is null");
            }
        }
    }

    /**
     * Turns off five P3 services (the Wi-Fi scan setting is left as it is) and stops the Tutela
     * service. Each half has its own empty catch, so a failure in the P3 part does not prevent
     * Tutela from being stopped, and neither failure reaches the caller.
     */
    public final void deactivateP3AndTutela() {
        try {
            if (InsightCore.isInitialized()) {
                InsightCore.setConnectivityTestEnabled(false);
                InsightCore.setCoverageMapperServiceEnabled(false);
                InsightCore.setVoiceServiceEnabled(false);
                InsightCore.setAppUsageServiceEnabled(false);
                InsightCore.setTrafficAnalyzerEnabled(false);

                Logger.warn(logTag, "P3 is deactivated!");
            }
        } catch (Exception e) {
        }

        try {
            // The service is stopped only when the SDK reports it as active for this context.
            if (SDKFactory.getTheSDK().isAnaServiceActive(appContext)) {
                Logger.warn(logTag, "Tutela is deactivated!");
                SDKFactory.getTheSDK().stopAnaService();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Run third party libraries.
     *
     * @param context
     * @param from    caller description used for logging
     */
    public final void runThirdPartyLibraries(Context context, String from) {
        Logger.debug(logTag, "runThirdPartyLibraries from: " + from);
        // An unchecked exception from readContextString propagates out of this method before any
        // library, including Tenjin, is touched.
        String appIdentifier = readContextString(context);
        // P3, Tutela and alarm scheduling run only when this string equals the configured app
        // identifier; Tenjin runs below either way.
        if (appIdentifier.equals(clientConfig.getAppIdentifier())) {
            //Run P3 Library
            Logger.info(logTag, "runP3: AcceptedConditions = " + clientConfig.getAcceptedConditions() + ", P3Conditions = " + clientConfig.getP3Conditions());
            // When P3 is disabled or its conditions are not accepted, an already-initialized P3
            // has six services switched off, Wi-Fi scan included; an uninitialized one is left
            // alone and only logged.
            if (!clientConfig.isP3Enabled()
                    || !ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions())) {
                Logger.warn(logTag, "P3 not initialized. Here are the conditions: "
                        + "isP3Enabled = " + clientConfig.isP3Enabled() + ", "
                        + "conditionsAccepted = " + ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions()) + ", "
                        + "P3 isInitialized = " + InsightCore.isInitialized());
                if (InsightCore.isInitialized()) {
                    InsightCore.setConnectivityTestEnabled(false);
                    InsightCore.setCoverageMapperServiceEnabled(false);
                    InsightCore.setVoiceServiceEnabled(false);
                    InsightCore.setAppUsageServiceEnabled(false);
                    InsightCore.setTrafficAnalyzerEnabled(false);
                    InsightCore.setWifiScanServiceEnabled(false);
                    Logger.info(logTag, "Deactivating P3");
                } else {
                    Logger.warn(logTag, "P3 not initialized. Here are the conditions: "
                            + "isP3Enabled = " + clientConfig.isP3Enabled() + ", "
                            + "conditionsAccepted = " + ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions()) + ", "
                            + "P3 isInitialized = " + InsightCore.isInitialized());
                }

            } else {
                try {
                    // init is given the application context and the build-time config id;
                    // isInitialized is then checked because the services can only be switched once
                    // init has taken effect.
                    InsightCore.init(appContext.getApplicationContext(), InsightConfig
                            .CONFIG_ID);
                    Logger.verbose(logTag, "P3 GUID: " + InsightCore.getGUID());
                    AnalyticsReporter.report(appContext, "");
                    if (InsightCore.isInitialized()) {
                        Logger.info(logTag, "P3 is initialized!");
                        // Each service is switched on only if it is currently off, so repeated
                        // calls leave running services as they are.
                        if (!InsightCore.getConnectivityTestEnabled()) {
                            InsightCore.setConnectivityTestEnabled(true);
                        }
                        if (!InsightCore.getCoverageMapperServiceEnabled()) {
                            InsightCore.setCoverageMapperServiceEnabled(true);
                        }
                        if(!InsightCore.getVoiceServiceEnabled()) {
                            InsightCore.setVoiceServiceEnabled(true);
                        }
                        if (!InsightCore.getAppUsageServiceEnabled()) {
                            InsightCore.setAppUsageServiceEnabled(true);
                        }

                        if (!InsightCore.getTrafficAnalyzerEnabled()) {
                            InsightCore.setTrafficAnalyzerEnabled(true);
                        }
                        // Wi-Fi scanning follows its own ClientConfig flag and is switched off
                        // when that flag is false, independent of the other services.
                        if (clientConfig.isP3WifiScanEnabled()) {
                            if (!InsightCore.getWifiScanServiceEnabled()) {
                                InsightCore.setWifiScanServiceEnabled(true);
                            }
                        } else {
                            InsightCore.setWifiScanServiceEnabled(false);
                        }
                    } else {
                        Logger.warn(logTag, "P3 is not initialized yet");
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "P3 error " + e.getMessage());
                }
            }
            //Run Tutela Library
            Logger.info(logTag, "runTutela: AcceptedConditions = " + clientConfig.getAcceptedConditions() + ", getTutelaConditions = " + clientConfig.getTutelaConditions());
            Logger.info(logTag, "runTutela: targetSdkVersion <= 28: " + (appContext.getApplicationContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.P));
            Logger.info(logTag, "runTutela: isTutelaEnabled = " + clientConfig.isTutelaEnabled());
            // Tutela needs its flag, its accepted conditions, a device on API 17 (JELLY_BEAN_MR1)
            // or higher, and an app target SDK of 28 (P) or lower; if any of these fails, a
            // running service is stopped in the else branch.
            if (clientConfig.isTutelaEnabled() && ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTutelaConditions()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.getApplicationContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.P) {
                if (SDKFactory.getTheSDK() != null) {
                    if (!SDKFactory.getTheSDK().isAnaServiceActive(appContext)) {
                        // instance lookup before registering the key receiver
                        SDKFactory.getTheSDK();
                        // The key receiver is registered before initializeWithApiKey so that the
                        // deployment-key broadcast that follows initialization is not missed.
                        SDKFactory.getTheSDK().registerReceiver(appContext, sdkKeyReceiver, new IntentFilter("SdkDeploymentKeyBroadcast"));
                        try {
                            SDKFactory.getTheSDK().initializeWithApiKey(decryptString(127, null, null, "").intern(), appContext.getApplicationContext());
                            Logger.info(logTag, "Tutela is initialized!");
                        } catch (Exception e) {
                            Logger.error(logTag, "Tutela error " + e.getMessage());
                        }
                    } else {
                        Logger.info(logTag, "Tutela is running...");
                    }
                } else {
                    Logger.info(logTag, "Tutela is running...");
                }
                // The report is made whenever the Tutela conditions hold, whether the SDK was
                // started just now or was already running.
                AnalyticsReporter.report(appContext, "");
            } else {
                Logger.warn(logTag, "Tutela not initialized. Here are the conditions: "
                        + "isTutelaEnabled = " + clientConfig.isTutelaEnabled() + ", "
                        + "conditionsAccepted = " + ConditionUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTutelaConditions()) + ", "
                        + "Build SDK " + Build.VERSION.SDK_INT + "");
                if (SDKFactory.getTheSDK() != null) {
                    if (SDKFactory.getTheSDK().isAnaServiceActive(appContext)) {
                        SDKFactory.getTheSDK().stopAnaService();
                        Logger.warn(logTag, "Tutela is deactivated!");
                    }
                }
            }
            // Scheduled with the caller's context on every identifier match, whether or not either
            // library was started.
            AlarmScheduler.schedule(context);
        }

        initTenjin();
    }

    /**
     * One-shot receiver for the Tutela deployment-key broadcast. When the status extra is true, it
     * supplies the advertising ID to the SDK, using the stored ID if there is one and otherwise
     * fetching it asynchronously. It then unregisters itself.
     */
    private final BroadcastReceiver sdkKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                SDKFactory.getTheSDK();

                //Check bundles in the intent
                boolean keyStatusExtra = intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false);
                if (keyStatusExtra) {
                    final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
                    if (TextUtils.isEmpty(config.getAdvertisingId())) {
                        // With no stored ID, AaidFetchTask fetches it in the background; the
                        // result is saved to ClientConfig (ad tracking enabled is the inverse of
                        // limit-ad-tracking) before being handed to the SDK.
                        AaidFetchTask aaidFetchTask = new AaidFetchTask(context, logTag,
                                new AaidFetchTask.OnFinishListener() {
                                    @Override
                                    public void processFinish(AdvertisingIdClient.Info info) {
                                        // A null result leaves the stored ID empty, so the fetch
                                        // is tried again on the next key broadcast.
                                        if (info != null) {
                                            config.setAdvertisingId(info.getId());
                                            config.setAdTrackingEnabled(!info.isLimitAdTrackingEnabled());
                                            if (context != null) {
                                                SDKFactory.getTheSDK().setAaid(info.getId(), context);
                                                Logger.verbose(logTag, "Tutela AAID 2: " + info.getId());
                                            }
                                        }
                                    }
                                });
                        aaidFetchTask.execute();
                    } else {
                        SDKFactory.getTheSDK().setAaid(config.getAdvertisingId(), context);
                        Logger.verbose(logTag, "Tutela AAID: " + config.getAdvertisingId());
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, "Tutela error " + e.getMessage());
            }
            // Unregistering sits outside the try, so it also happens after an exception; the
            // pending fetch still finishes afterwards, because it does not depend on the receiver.
            SDKFactory.getTheSDK().unRegisterReceiver(context, sdkKeyReceiver);
        }
    };

    /**
     * Decoder state is filled once by the static initializer below and read by decryptString and
     * decryptStringFromBytes.
     */
    private static char[] decoderChars;
    private static int decoderKey;
    private static boolean useAltDecoder;
    private static boolean decoderFlag;
    private static byte[] decoderBytes;

    static {
        // The table must be set up before the bytes, and both run at class load, before any method
        // that decodes.
        initDecoderTable();
        initDecoderBytes();
    }

    /**
     * These settings decide which branch decryptString takes: with decoderFlag true it decodes
     * from the bytes argument.
     */
    static void initDecoderTable() {
        decoderChars = new char[]{};
        useAltDecoder = true;
        decoderKey = 106;
        decoderFlag = true;
    }

    private static void initDecoderBytes() {
        decoderBytes = new byte[]{};
    }

    /**
     * Decodes the name of the class whose string getter is called on a context.
     */
    private static String decodeTargetClassName() {
        // The first byte serves as the start index and its negation as both the seed and the
        // length factor, so the output length is -first * 9 + 14.
        byte first = decoderBytes[3];
        byte second = (byte) -first;
        return decryptStringFromBytes(first, second, second);
    }

    /**
     * Calls an encoded string getter on the given context via reflection.
     * The cause of a reflective failure is rethrown unchecked.
     */
    private static String readContextString(Context context) {
        try {
            Class<?> targetClass = Class.forName(decodeTargetClassName());
            byte third = decoderBytes[4];
            byte fourth = decoderBytes[38];
            // The decoded name is looked up as a public method with no parameters and invoked on
            // the given context, and its result is cast to String.
            return (String) targetClass.getMethod(decryptStringFromBytes(third, fourth, fourth), (Class<?>[]) null)
                    .invoke(context, (Object[]) null);
        } catch (Throwable e) {
            // Reflective calls wrap exceptions thrown by the target in InvocationTargetException,
            // so the cause is unwrapped to surface the real error; errors without a cause, such as
            // a missing class, are rethrown as they are.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast to the generic T is erased, so any Throwable is thrown without a throws
     * clause; the RuntimeException return type only lets callers write "throw sneakyThrow(...)",
     * and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Decodes an encoded string from one of the given sources using the decoder table.
     */
    private static String decryptString(int offset, int[] codes, String chars, String bytes) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char to one byte, so the byte array has the same length as the
        // input string.
        byte[] byteArray = bytes == null ? null : bytes.getBytes("ISO-8859-1");
        char[] charArray = chars == null ? null : chars.toCharArray();
        char[] table = decoderChars;
        int key = decoderKey;
        char[] result;
        int length;
        if (decoderFlag) {
            length = byteArray.length;
            result = new char[length];
            // The source is read back to front, so the first output char comes from the last input
            // element; each element plus offset indexes the table, and key is subtracted from the
            // entry found there.
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[(byteArray[(length - 1) - index] + offset)] - key);
            }
        } else if (useAltDecoder) {
            length = charArray.length;
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[(charArray[(length - 1) - index] - offset)] - key);
            }
        } else {
            length = codes.length;
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[(codes[(length - 1) - index] - offset)] - key);
            }
        }
        return new String(result);
    }

    /**
     * Decodes an encoded string from the decoder bytes.
     */
    private static String decryptStringFromBytes(short start, byte seed, int lengthFactor) {
        // index is advanced before each step after the first, so the first data byte read is
        // data[start + 5].
        int index = start + 4;
        // The first output byte is 103 - seed * 6, and each later byte adds data[index] - 8 to the
        // previous one. For example, a seed of 1 starts at 97, and a next data byte of 10 makes
        // the second value 99.
        int value = 103 - seed * 6;
        byte[] data = decoderBytes;
        // For example, a lengthFactor of 2 produces 2 * 9 + 14 = 32 output bytes.
        int length = lengthFactor * 9 + 14;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        if (data == null) {
            value = value + last - 8;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor with 0 maps each byte to the char with the same low eight
                // bits, with no charset involved.
                return new String(result, 0);
            }
            position++;
            value = value + data[index] - 8;
        }
    }
}
