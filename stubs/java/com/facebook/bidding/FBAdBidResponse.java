package com.facebook.bidding;

/** Stand-in for Facebook's bidding kit response: the bid, and whether it won. */
public class FBAdBidResponse {

    private final boolean success;
    private final double price;
    private final String placementId;
    /** null until told; then whether the bid won. */
    public Boolean won;

    public FBAdBidResponse(boolean success, double price, String placementId) {
        this.success = success;
        this.price = price;
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getPrice() {
        return price;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The ad the bid buys, as loadAdFromBid takes it. */
    public String getPayload() {
        return success ? "bid:" + placementId : null;
    }

    public String getErrorMessage() {
        return success ? null : "invalid placement";
    }

    public int getHttpStatusCode() {
        return success ? 200 : 400;
    }

    public void notifyWin() {
        // Only recorded in won here, while the bidding kit reports the outcome to the auction.
        won = true;
    }

    public void notifyLoss() {
        won = false;
    }
}
