/*
 * Gives the SDK one checked exception whose message can only come from a fixed set of enum
 * constants, each tied to one of the private message strings.
 */
package com.ixbenex.ads.commons;

/**
 * The exception thrown by SDK.
 */
public class MavlException extends Exception {
    private static final String MSG_INIT = "Please initial ad manager before loading ad.";
    private static final String MSG_INVALID_ID = "Please pass a valid id.";
    private static final String MSG_INIT_ACTIVITY = "Please initial before using this ad.";
    private static final String MSG_VIDEO_LISTENER = "Please pass reward video listener.";

    /**
     * The message is copied from the constant's msg field, so this constructor takes no free text.
     */
    public MavlException(ENUM_MSG msg) {
        super(msg.msg);
    }

    public enum ENUM_MSG {
        INIT(MSG_INIT),
        INVALID_ID(MSG_INVALID_ID),
        INIT_ACTIVITY(MSG_INIT_ACTIVITY),
        VIDEO_LISTENER(MSG_VIDEO_LISTENER);

        String msg;

        ENUM_MSG(String msg) {
            this.msg = msg;
        }
    }
}
