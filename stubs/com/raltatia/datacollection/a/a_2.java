package com.raltatia.datacollection.a;

/**
 * Stand-in for the data-collection SDK's exception for a missing configuration, under the
 * obfuscated name the app uses.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
