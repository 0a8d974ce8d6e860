package com.ew.sdk.nads.model;

import java.util.Comparator;

/**
 * @description 广告按优先级排序
 */

public class AdsSort implements Comparator {

    /**
     * @param object1,object 2 AdsData
     * @return 1/-1
     */
    @Override
    public int compare(Object object1, Object object2) {
        AdsData s1 = (AdsData) object1;
        AdsData s2 = (AdsData) object2;
        // Priority outweighs score while score stays below 10000. Higher keys sort first; ties
        // compare equal.
        return Double.compare(10000.0 * s2.current_priority + s2.score, 10000.0 * s1.current_priority + s1.score);
    }
}
