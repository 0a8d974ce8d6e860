/*
 * Extends Condition with close-button and title settings, and picks display templates from the
 * inherited weight string, written as "name|weight,name|weight". getTemplateNumber makes a
 * weighted random draw; getTemplateList calls it and returns the drawn name first, followed by the
 * other positive-weight names in descending weight. hasShowDecorate makes a separate weighted
 * yes/no draw from showdecorate, written as "show|hide". Each draw uses a new Random, so repeated
 * calls can differ.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.plugin.Condition;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class ConditionStyle extends Condition {

    public int closepos;    // 关闭按钮模板编号
    public int closedelay;  // 关闭按钮出现时间
    public String showdecorate; // 使用标题还是文字
    public String title;    // 模板内使用的标题

    /**
     * E.g. weight "a|10,b|30,c|0" with "b" drawn gives [b, a]; an empty weight gives an empty
     * list, and a parse failure inside the try returns a partial list without the drawn name at
     * the front.
     */
    public List<StyleWeight> getTemplateList() {
        // Called outside the try, so a non-numeric weight's NumberFormatException from
        // getTemplateNumber reaches the caller.
        String winType = getTemplateNumber();
        List<StyleWeight> sweights = new ArrayList<>();
        try {
            if (weight == null || TextUtils.isEmpty(weight)) return sweights;
            String[] wts = weight.split(",");
            if (wts.length == 0) return sweights;
            StyleWeight sw;
            for (String wt : wts) {
                String[] ws = wt.split("\\|");
                if (ws.length == 2) {
                    sw = new StyleWeight();
                    sw.name = ws[0];
                    sw.weightValue = Integer.parseInt(ws[1]);
                    if (sw.weightValue > 0) {
                        // The drawn name is skipped here because it is inserted once at index 0
                        // after sorting.
                        if (!winType.equals(sw.name)) {
                            sweights.add(sw);
                        }
                    } else {
                        continue;
                    }
                }
            }
            Collections.sort(sweights, new Comparator<StyleWeight>() {
                @Override
                public int compare(StyleWeight o1, StyleWeight o2) {
                    return o2.weightValue.compareTo(o1.weightValue);
                }
            });
            StyleWeight defaultWin = new StyleWeight();
            defaultWin.name = winType;
            // The front entry has a null weightValue; its name is empty when no weight was
            // positive.
            sweights.add(0, defaultWin);
        } catch (Exception e) {
            DLog.e(e);
        }
        return sweights;
    }

    /**
     * Cumulative draw: for "a|10,b|30" the total is 40 and prob lies in 0..39, so 0–9 picks a and
     * 10–39 picks b; returns an empty string when weight is empty or nothing is positive, and it
     * throws on a non-numeric weight because there is no try.
     */
    public String getTemplateNumber() {
        String maxWt = "";
        if (TextUtils.isEmpty(weight)) return maxWt;
        List<StyleWeight> sweights = new ArrayList<>();
        String[] wts = weight.split(",");
        StyleWeight sw;
        int totalWts = 0;
        for (String wt : wts) {
            String[] ws = wt.split("\\|");
            // Pairs that do not split into exactly two parts on "|" are ignored.
            if (ws.length == 2) {
                sw = new StyleWeight();
                sw.name = ws[0];
                sw.weightValue = Integer.parseInt(ws[1]);
                if (sw.weightValue > 0) {
                    totalWts += sw.weightValue;
                    sweights.add(sw);
                } else {
                    continue;
                }
            }
        }
        if (totalWts > 0) {
            Random randomW = new Random();
            int prob = randomW.nextInt(totalWts);
            int nextWt = 0;
            for (StyleWeight swt : sweights) {
                if (swt.weightValue <= 0) continue;
                nextWt += swt.weightValue;
                if (prob < nextWt) {
                    maxWt = swt.name;
                    break;
                }
            }
        }
        return maxWt;
    }

    /**
     * For "1|3", total is 4 and only prob 0 returns true, a one-in-four chance; missing, non-digit
     * or all-zero input returns false.
     */
    public boolean hasShowDecorate() {
        if (!TextUtils.isEmpty(showdecorate)) {
            String[] wts = showdecorate.split("\\|");
            if (wts.length == 2 && wts[0].matches("\\d+") && wts[1].matches("\\d+")) {
                int show = Integer.parseInt(wts[0]);
                int total = show + Integer.parseInt(wts[1]);
                if (total > 0) {
                    Random randomW = new Random();
                    int prob = randomW.nextInt(total);
                    if (prob < show) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Non-static inner class holding a template name and its boxed weight, which the descending
     * sort compares.
     */
    public class StyleWeight {
        public String name;
        public Integer weightValue;
    }
}
