package com.calldorado.util.third_party;

/**
 * Stand-in for the Calldorado SDK's callback of a third-party data deletion (an ad SDK, not
 * rebuilt).
 */
public interface ThirdPartyListener {

    void onAllDone();

    void onAllFail();
}
