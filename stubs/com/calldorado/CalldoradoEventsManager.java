package com.calldorado;

/**
 * Stand-in for the Calldorado SDK's events manager (an ad SDK, not rebuilt). It keeps the
 * callback it is given; no SDK loads here, so no event comes.
 */
public final class CalldoradoEventsManager {
    private static final CalldoradoEventsManager INSTANCE = new CalldoradoEventsManager();

    private CalldoradoEventCallback eventCallback;

    public static CalldoradoEventsManager getInstance() {
        return INSTANCE;
    }

    public void setEventCallback(CalldoradoEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public interface CalldoradoEventCallback {
        void onLoadingStarted();

        void onLoadingFinished();

        void onLoadingError(String error);
    }
}
