package com.ixbenex.common;

import java.util.List;

/**
 * Package-private, so only com.ixbenex.common classes can implement it.
 */
interface AdvancedBiddersInitializedListener {
    void onAdvancedBiddersInitialized(List<MavlinkAdvancedBidder> advancedBidders);
}
