package com.ixbenex.common;

/**
 * Stand-in for the ad SDK's advanced bidder type (an ad SDK, not rebuilt). Only its name is used
 * here: AdvancedBiddersInitializedListener hands on a list of them.
 */
public interface MavlinkAdvancedBidder {
}
