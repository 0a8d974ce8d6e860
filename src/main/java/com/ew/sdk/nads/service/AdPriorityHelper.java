/*
 * Picks a numeric priority for an ad type from an ordered list of condition/value rules.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.nads.model.Priority;
import com.ew.sdk.utils.ConditionUtils;

import java.util.List;

/**
 * @描述 广告优先级过滤器
 */
public class AdPriorityHelper {
    private AdPriorityHelper() {
    }

    public static AdPriorityHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdPriorityHelper instance = new AdPriorityHelper();

        public static AdPriorityHelper get() {
            return instance;
        }
    }

    /**
     * Returns the value of the first rule whose condition ConditionUtils.appByAdType accepts, so
     * list order settles overlaps. A null list, an empty list or no match gives 1.
     */
    public int getPriority(String adType, List<Priority> priorities) {
        if (priorities == null || priorities.size() == 0) {
            return 1;
        }

        int size = priorities.size();
        for (int i = 0; i < size; i++) {
            Priority priority = priorities.get(i);
            if (ConditionUtils.appByAdType(priority.condition, adType)) {
                return priority.value;
            }
        }
        return 1;
    }

}
