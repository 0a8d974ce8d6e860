/*
 * Lets the mediation ask a bidding adapter for its highest bid and whether pricing succeeded, and
 * tell it whether a bid won or lost.
 */
package com.ew.sdk.nads.ad;

import com.ew.sdk.nads.model.BidResponseAdBean;

/** An adapter whose ads are bought by bidding. */
public interface BiddingAdapter {

    BidResponseAdBean getMaxBidResponseAdBean();

    boolean isFbidPriceSuccess();

    void win(BidResponseAdBean bid);

    void loss(BidResponseAdBean bid);
}
