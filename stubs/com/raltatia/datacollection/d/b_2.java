package com.raltatia.datacollection.d;

/**
 * Stand-in for the data-collection SDK's callback of a data deletion, under the obfuscated name
 * the app uses.
 */
public interface b_2 {

    void a(boolean success);
}
