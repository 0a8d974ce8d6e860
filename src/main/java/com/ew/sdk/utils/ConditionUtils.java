/*
 * Evaluates condition strings from the configuration against the current ad context and device,
 * and reads the adtype_ctrl switches. app splits an expression into alternatives and clauses,
 * clause splits each clause into key, operator and expected text, value supplies the actual text
 * for the key, and compare decides. ad, adCtrl and appByAdType all go through app. adtypeCtrl
 * re-reads last_app_cfg from AppStart.cache and parses it on every call, so no state is kept here.
 */
package com.ew.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The condition expressions of the SDK's configuration. An expression is clauses joined by "&&"
 * and "||" ("&&" first), each "key op value" with op one of == != &gt; &gt;= &lt; &lt;=; "==" and
 * "!=" take several values as "a|b|c". Keys: adtype, page, country, lang, model, version (the
 * app's version code), sdk (Android's API level), pad (1 on a tablet) and eu (1 in the EU).
 * Numbers compare as numbers, the rest as text, ignoring case. An empty expression holds; a
 * clause with an unknown key or op does not.
 */
public final class ConditionUtils {

    /**
     * Two-character operators come before their one-character prefixes, so "version>=5" splits at
     * ">=" and not at ">", which would leave "=5" as the expected value.
     */
    private static final String[] OPS = {">=", "<=", "!=", "==", ">", "<"};

    public static boolean app(String expression, String adType, String place, Object extra) {
        // Null, empty and blank expressions all hold, so a rule without a condition always
        // applies.
        if (TextUtils.isEmpty(expression) || TextUtils.isEmpty(expression.trim())) {
            return true;
        }
        // Splitting on "||" before "&&" makes "&&" bind tighter: "pad==1&&eu==1||adtype==banner"
        // holds on a tablet in the EU, or for banner on any device.
        for (String any : expression.split("\\|\\|")) {
            boolean all = true;
            for (String clause : any.split("&&")) {
                // The first failing clause ends this alternative. An empty clause, such as one
                // left by a trailing "&&", has no operator and fails.
                if (!clause(clause.trim(), adType, place)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public static boolean appByAdType(String expression, String adType) {
        return app(expression, adType, null, null);
    }

    /**
     * The index of the first rule (of AdCondition or Condition, by their "expression") whose
     * condition holds for this ad type and page; -1 when none does.
     */
    public static int ad(List<?> rules, String adType, String page, Object extra) {
        // A null list gives -1. Rules of any other class, or rules with a null expression, are
        // skipped.
        for (int i = 0; rules != null && i < rules.size(); i++) {
            Object rule = rules.get(i);
            String expression = rule instanceof com.ew.sdk.nads.model.AdCondition
                    ? ((com.ew.sdk.nads.model.AdCondition) rule).expression
                    : rule instanceof com.ew.sdk.plugin.Condition ? ((com.ew.sdk.plugin.Condition) rule).expression : null;
            if (expression != null && app(expression, adType, page, extra)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether network ad requests say the app is designed for families: the player is a child. */
    public static boolean adAddfamily() {
        // Both bounds are inclusive: 1 through 13 give true, while 0 and below or 14 and above
        // give false.
        return Constant.agreeChildren > 0 && Constant.agreeChildren <= 13;
    }

    /**
     * Whether the configuration holds this ad type back on this page: a rule of adtype_ctrl's
     * "ad_ctrl" list ({adtype: "a,b" or "default", condition}) whose condition holds.
     */
    public static boolean adCtrl(String adType, String page, Object extra) {
        // A missing configuration, adtype_ctrl or ad_ctrl all give false. A rule counts only when
        // both its adtype list and its condition fit.
        JSONArray rules = adtypeCtrl().optJSONArray("ad_ctrl");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            if (rule != null && appliesTo(rule.optString("adtype"), adType)
                    && app(rule.optString("condition"), adType, page, extra)) {
                return true;
            }
        }
        return false;
    }

    /** Whether own ads of this type drop other accounts' cross promotions (adtype_ctrl "cross_filter": "a,b"). */
    public static boolean crossFilter(String adType) {
        return appliesTo(adtypeCtrl().optString("cross_filter"), adType);
    }

    /** Whether an icon click opens the ad page first (adtype_ctrl "icon_template": 1). */
    public static boolean iconTemplate() {
        return adtypeCtrl().optInt("icon_template") == 1;
    }

    private static boolean appliesTo(String types, String adType) {
        // A null or empty list never applies.
        if (TextUtils.isEmpty(types)) {
            return false;
        }
        for (String type : types.split(",")) {
            // Entries are trimmed but compared case-sensitively, so "Banner" does not match
            // "banner". "default" matches every ad type, even null.
            if (type.trim().equals("default") || type.trim().equals(adType)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject adtypeCtrl() {
        // Read and parsed again on each call, so a newly stored configuration takes effect at the
        // next check.
        String config = AppStart.cache == null ? null : AppStart.cache.getString("last_app_cfg");
        try {
            JSONObject ctrl = TextUtils.isEmpty(config) ? null : new JSONObject(config).optJSONObject("adtype_ctrl");
            // Any missing piece or unparsable JSON yields an empty object, so callers see false or
            // 0 instead of an exception.
            return ctrl == null ? new JSONObject() : ctrl;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static boolean clause(String clause, String adType, String place) {
        for (String op : OPS) {
            int at = clause.indexOf(op);
            // at must be above 0: an operator at the very start leaves no key, so that operator is
            // passed over. A clause with no operator at all fails.
            if (at > 0) {
                String actual = value(clause.substring(0, at).trim(), adType, place);
                String expected = clause.substring(at + op.length()).trim();
                // The first operator found decides the clause. An unknown key gives a null actual
                // value, and the clause fails.
                return actual != null && compare(actual, op, expected);
            }
        }
        return false;
    }

    private static String value(String key, String adType, String place) {
        // Known keys always return text: a missing ad type or page becomes "", so compare never
        // sees null. Only an unknown key returns null.
        switch (key) {
            case "adtype":
                return adType == null ? "" : adType;
            case "page":
                return place == null ? "" : place;
            case "country":
                return LocalUtils.getCtyByLocale();
            case "lang":
                return Locale.getDefault().getLanguage();
            case "model":
                return Build.MODEL;
            case "version":
                return String.valueOf(SystemUtils.getVersionCode());
            case "sdk":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "pad":
                return SystemUtils.isPad() ? "1" : "0";
            case "eu":
                return String.valueOf(Constant.iseu);
            default:
                return null;
        }
    }

    private static boolean compare(String actual, String op, String expected) {
        // Equality tests each "|"-separated alternative. "!=" negates "matches any", so
        // "country!=US|CA" holds only outside both countries.
        if (op.equals("==") || op.equals("!=")) {
            boolean any = false;
            for (String one : expected.split("\\|")) {
                any |= sameValue(actual, one.trim());
            }
            return op.equals("==") == any;
        }
        int order;
        try {
            // Numbers compare numerically: "version<120" with 118 gives a negative order and
            // holds. If either side fails to parse, text order ignoring case is used instead.
            order = Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
        } catch (NumberFormatException e) {
            order = actual.compareToIgnoreCase(expected);
        }
        switch (op) {
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            // Only "<=" reaches here, because clause passes operators from OPS alone.
            default:
                return order <= 0;
        }
    }

    private static boolean sameValue(String actual, String expected) {
        try {
            // Numeric when both sides parse, so "5" equals "5.0". Otherwise the text compares
            // ignoring case, so "us" equals "US".
            return Double.parseDouble(actual) == Double.parseDouble(expected);
        } catch (NumberFormatException e) {
            return actual.equalsIgnoreCase(expected);
        }
    }
}
