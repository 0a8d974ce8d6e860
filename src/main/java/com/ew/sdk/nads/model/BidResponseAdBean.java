/*
 * Holds a bid response together with its ad, the time the response came and whether the bid won.
 * It reports two timeouts: a bid still without an ad after 30 s, and a loaded ad too old for its
 * network.
 */
package com.ew.sdk.nads.model;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.service.AdTimeOutHelper;
import com.facebook.ads.Ad;
import com.facebook.bidding.FBAdBidResponse;

/** A bid's response, and the ad loaded for it once it is. */
public class BidResponseAdBean {

    /** How long a bid stays valid without its ad, in ms. */
    public static final long RESPONSE_TIMEOUT_MS = 30000;

    public final AdBase adData;
    public final long responseTime;
    public final FBAdBidResponse bidResponse;
    public Ad ad;
    /**
     * A ms timestamp; 0 until it is set.
     */
    public long adLoadedTime;
    /** Whether this bid won its auction: a won bid is not settled again, so its ad loads once. */
    public boolean won;

    public BidResponseAdBean(AdBase adData, long responseTime, FBAdBidResponse bidResponse) {
        this.adData = adData;
        this.responseTime = responseTime;
        this.bidResponse = bidResponse;
    }

    public boolean isAdLoadedTimeOut() {
        // The age limit depends on the network name, and AdTimeOutHelper decides it.
        return AdTimeOutHelper.getInstance().isAdLoadedTimeOut(adData.name, adLoadedTime);
    }

    public boolean isResponseTimeOut() {
        // Once an ad is set, the bid never times out here. For example, with no ad, 30001 ms after
        // the response gives true and 30000 ms gives false.
        return ad == null && System.currentTimeMillis() - responseTime > RESPONSE_TIMEOUT_MS;
    }
}
