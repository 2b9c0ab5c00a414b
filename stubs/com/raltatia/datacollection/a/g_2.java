package com.raltatia.datacollection.a;

/**
 * Stand-in for the data-collection SDK's configuration, under the obfuscated name the app uses.
 * It keeps the configuration string as given.
 */
public class g_2 {
    public final String configuration;

    public g_2(String configuration) {
        this.configuration = configuration;
    }
}
