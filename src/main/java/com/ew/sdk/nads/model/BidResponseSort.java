/*
 * Sorts bids by descending price, for example 2.0 before 1.5, because passing the arguments in
 * swapped order reverses Double.compare.
 */
package com.ew.sdk.nads.model;

import java.util.Comparator;

/** Orders bids by price, the highest first. */
public class BidResponseSort implements Comparator<BidResponseAdBean> {

    @Override
    public int compare(BidResponseAdBean first, BidResponseAdBean second) {
        return Double.compare(second.bidResponse.getPrice(), first.bidResponse.getPrice());
    }
}
