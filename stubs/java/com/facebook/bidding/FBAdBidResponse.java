package com.facebook.bidding;

/** Stand-in for Facebook's bidding kit response (an ad service that can't run here): a bid's price. */
public class FBAdBidResponse {

    private final double price;

    public FBAdBidResponse(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
