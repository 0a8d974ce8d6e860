/*
 * Holds the configuration and running state of one mediation ad. AdConfigService builds it from an
 * "ads" entry, and it is matched to others by type, network and ad id.
 */
package com.ew.sdk.nads.model;

import com.ew.sdk.ads.model.AdBase;

import java.util.List;

/** One ad of the mediation's configuration, with its state: impressions, priority and score. */
public class AdsData extends AdBase {

    public AdMaxImpressions current_impressions = new AdMaxImpressions();
    /**
     * Starts at 1, the same default that a priority entry without a value gets.
     */
    public int current_priority = 1;
    /** The ad's price: the higher, the earlier it is tried at the same priority. */
    public double score;
    public List<Priority> priorityList;
    public String condition;

    public AdsData(String name, String type) {
        super(name, type);
    }

    /** Whether the other is this same ad: its type, network and ad id. */
    public boolean isSameOne(AdBase other) {
        // Two null ad ids count as equal; for example, two interstitials of one network that both
        // lack an id match.
        return other != null && type.equals(other.type) && name.equals(other.name)
                && (adId == null ? other.adId == null : adId.equals(other.adId));
    }
}
