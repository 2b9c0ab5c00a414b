package com.raltatia.datacollection.measurements.base;

/**
 * Stand-in for the data-collection SDK's record of the last call's disconnect cause (outside code
 * that cannot be had).
 */
public class CallDisconnectInfo {
    private static final CallDisconnectInfo instance = new CallDisconnectInfo();

    public String disconnectCause;
    public String disconnectMessage;

    public static CallDisconnectInfo getInstance() {
        return instance;
    }
}
