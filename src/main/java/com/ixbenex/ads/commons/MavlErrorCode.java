/*
 * A closed set of six failure kinds, compared by identity like any enum constant.
 */
package com.ixbenex.ads.commons;

/**
 * The reasons an ad failed, as MavlUtils maps the SDK's error codes to them.
 */
public enum MavlErrorCode {
    UNSPECIFIED,
    NO_FILL,
    WARMUP,
    SERVER_ERROR,
    INTERNAL_ERROR,
    EMPTY_AD_RESPONSE
}
