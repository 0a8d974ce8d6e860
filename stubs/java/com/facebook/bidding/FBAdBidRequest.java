package com.facebook.bidding;

import android.content.Context;

import com.facebook.ads.StandIn;

/**
 * Stand-in for Facebook's bidding kit request (an ad service that can't run here): it answers on
 * the main thread with a bid for a well-formed placement, priced by the placement number
 * (1.00 plus its last two digits in hundredths), and a failed response (HTTP 400) otherwise.
 */
public class FBAdBidRequest {

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String placementId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.placementId = placementId;
    }

    public FBAdBidRequest withPlatformId(String platformId) {
        return this;
    }

    public void getFBBid(BidResponseCallback callback) {
        boolean valid = StandIn.wellFormed(placementId);
        // Priced from the id, not by auction: 123_456 gives 1.56.
        double price = valid ? 1 + Long.parseLong(placementId.substring(placementId.length() - Math.min(2, placementId.length()))) / 100.0 : 0;
        standin.AdPage.MAIN.post(() -> callback.handleBidResponse(new FBAdBidResponse(valid, price, placementId)));
    }
}
