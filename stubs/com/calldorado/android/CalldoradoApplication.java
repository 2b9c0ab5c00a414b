package com.calldorado.android;

import android.content.Context;

import core.PackageCache;

/**
 * Stand-in for the Calldorado SDK's application object (an ad SDK, not rebuilt): one per
 * application, holding the client configuration, the package cache and the receiver registry.
 */
public final class CalldoradoApplication {
    private static CalldoradoApplication instance;

    private final Context context;
    private final ClientConfig clientConfig;
    private final PackageCache packageCache = new PackageCache();
    private final ReceiverRegistry receiverRegistry = new ReceiverRegistry();

    private CalldoradoApplication(Context context) {
        this.context = context;
        this.clientConfig = new ClientConfig(context);
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new CalldoradoApplication(appContext);
        }
        return instance;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    /** The name InitService gives the client configuration. */
    public ClientConfig getConfig() {
        return clientConfig;
    }

    public PackageCache getPackageCache() {
        return packageCache;
    }

    public ReceiverRegistry getReceiverRegistry() {
        return receiverRegistry;
    }

    /** The SDK's receivers are its own (not rebuilt): a registration is only logged. */
    public static final class ReceiverRegistry {

        public void register(Context context, String name) {
            Logger.debug("ReceiverRegistry", "register " + name);
        }
    }
}
