package com.raltatia.datacollection.a;

/**
 * Stand-in for the data-collection SDK's exception for starting collection before the SDK is
 * initialised, under the obfuscated name the app uses.
 */
public class h extends Exception {

    public h(String message) {
        super(message);
    }
}
