/*
 * Translates SDK error codes into the adapter's MavlErrorCode values, which listeners receive in
 * failure callbacks. The first overload keeps four codes by name and falls back to UNSPECIFIED.
 * The second maps every listed native code to EMPTY_AD_RESPONSE.
 */
package com.ixbenex.ads.adapter;

import com.ixbenex.ads.commons.MavlErrorCode;
import com.ixbenex.mobileads.MavlinkErrorCode;
import com.ixbenex.nativeads.NativeErrorCode;

class MavlUtils {
    /**
     * SERVER_ERROR, for example, maps to SERVER_ERROR. Any code outside the four cases keeps the
     * UNSPECIFIED default. A null code throws NullPointerException at the switch.
     */
    static MavlErrorCode getError(MavlinkErrorCode errorCode) {
        MavlErrorCode temp = MavlErrorCode.UNSPECIFIED;
        switch (errorCode) {
            case NO_FILL:
                temp = MavlErrorCode.NO_FILL;
                break;
            case WARMUP:
                temp = MavlErrorCode.WARMUP;
                break;
            case SERVER_ERROR:
                temp = MavlErrorCode.SERVER_ERROR;
                break;
            case INTERNAL_ERROR:
                temp = MavlErrorCode.INTERNAL_ERROR;
                break;
        }
        return temp;
    }

    /**
     * Every case, including UNSPECIFIED and NETWORK_NO_FILL, yields EMPTY_AD_RESPONSE. The
     * UNSPECIFIED default survives only for a constant not listed here, and a null code throws
     * NullPointerException at the switch.
     */
    static MavlErrorCode getError(NativeErrorCode errorCode) {
        MavlErrorCode temp = MavlErrorCode.UNSPECIFIED;
        switch (errorCode) {
            case EMPTY_AD_RESPONSE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case INVALID_RESPONSE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case IMAGE_DOWNLOAD_FAILURE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case INVALID_REQUEST_URL:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case UNEXPECTED_RESPONSE_CODE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case SERVER_ERROR_RESPONSE_CODE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case CONNECTION_ERROR:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case UNSPECIFIED:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NETWORK_INVALID_REQUEST:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NETWORK_TIMEOUT:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NETWORK_NO_FILL:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NETWORK_INVALID_STATE:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NATIVE_RENDERER_CONFIGURATION_ERROR:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NATIVE_ADAPTER_CONFIGURATION_ERROR:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
            case NATIVE_ADAPTER_NOT_FOUND:
                temp = MavlErrorCode.EMPTY_AD_RESPONSE;
                break;
        }
        return temp;
    }
}
