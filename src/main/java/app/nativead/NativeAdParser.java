/*
 * Parses the native-ad JSON into list-ad settings and a list of app ads ranked by weight. For each
 * app it keeps only images whose nonsquare flag matches the requested kind, prunes them by device
 * language, and picks one at random as imageUrl. It also resolves the localized title and brief
 * and parses optional colors. Apps left with no matching image are dropped. A missing required key
 * makes a JSONObject getter throw, which aborts the whole parse.
 */
package app.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.LabeledText;

public class NativeAdParser {
    public ListAdConfig listConfig;
    public List<NativeAppAd> apps;
    public static final Random random = new Random();

    public static NativeAdParser parse(String json, boolean nonSquare) throws Exception {
        NativeAdParser ret = new NativeAdParser();
        JSONObject rootJson = new JSONObject(json);
        ListAdConfig listAdConfig = new ListAdConfig();
        rootJson.optLong("createdAt");
        JSONObject configJson = rootJson.getJSONObject("listAdConfig");
        listAdConfig.count = configJson.getInt("count");
        listAdConfig.offset = configJson.getInt("offset");
        listAdConfig.interval = configJson.getInt("interval");
        // Without an interval2 key it defaults to interval plus 10, so interval 5 gives interval2
        // 15.
        listAdConfig.interval2 = configJson.has("interval2") ?
                configJson.getInt("interval2") :
                (listAdConfig.interval + 10);
        listAdConfig.repeat = configJson.getBoolean("repeat");
        ret.listConfig = listAdConfig;
        // A missing bannerAdConfig object or key still throws and aborts the parse.
        AdItem.AdConfig bannerAdConfig = new ListAdConfig();
        configJson = rootJson.getJSONObject("bannerAdConfig");
        bannerAdConfig.count = configJson.getInt("count");
        bannerAdConfig.offset = configJson.getInt("offset");
        bannerAdConfig.interval = configJson.getInt("interval");
        bannerAdConfig.interval2 = configJson.has("interval2") ?
                configJson.getInt("interval2") :
                (bannerAdConfig.interval + 10);
        bannerAdConfig.repeat = configJson.getBoolean("repeat");
        ret.apps = new ArrayList<>();
        JSONArray appsJson = rootJson.getJSONArray("apps");
        for (int i = 0; i < appsJson.length(); i++) {
            JSONObject appJson = appsJson.getJSONObject(i);
            NativeAppAd app = new NativeAppAd();
            app.bannerAd = appJson.optBoolean("bannerAd");
            app.listAd = appJson.optBoolean("listAd");
            app.name = appJson.getString("name");
            app.pkg = appJson.getString("pkg");
            app.weight = appJson.getInt("weight");
            JSONArray imagesJson = appJson.getJSONArray("images");
            app.images = new ArrayList<>();
            Set<String> languageSet = new HashSet<>();
            for (int n = 0; n < imagesJson.length(); n++) {
                JSONObject imageJson = imagesJson.getJSONObject(n);
                AdItem.AdImage image = new AdItem.AdImage();
                image.url = imageJson.getString("url");
                // A missing lang gives an empty value, which stays out of languageSet and marks
                // the image as language-neutral below.
                image.lang = imageJson.optString("lang");
                if (!TextUtils.isEmpty(image.lang)) {
                    languageSet.add(image.lang);
                }
                image.nonSquare = imageJson.optBoolean("nonsquare");
                // Images of the other shape are skipped, though their language has already been
                // counted in languageSet.
                if (image.nonSquare == nonSquare) {
                    app.images.add(image);
                }
            }
            if (app.images.isEmpty()) {
                continue;
            }
            // keep images matching the current language, leaving at least one
            if (!languageSet.isEmpty() && app.images.size() > 1) {
                Iterator<AdItem.AdImage> iterator = app.images.iterator();
                String lang = Locale.getDefault().getLanguage();
                // If some image carries the device language, every other image is removed, tagged
                // or not; otherwise only images tagged with another language go and neutral ones
                // stay. For images en, fr and untagged, a French device keeps only fr and a German
                // device keeps only the untagged one. Removal stops at one image, so the list
                // never empties.
                boolean containsCurrent = languageSet.contains(lang);
                while (iterator.hasNext()) {
                    AdItem.AdImage image = iterator.next();
                    if (lang.equalsIgnoreCase(image.lang)) {
                        continue;
                    }
                    if (containsCurrent || !TextUtils.isEmpty(image.lang)) {
                        iterator.remove();
                        if (app.images.size() == 1) {
                            break;
                        }
                    }
                }
            }
            // Shuffling and then taking index 0 picks one surviving image at random; images stays
            // in the shuffled order.
            Collections.shuffle(app.images);
            app.imageUrl = app.images.get(0).url;
            if (appJson.has("title")) {
                app.title = localizedText(appJson.getJSONObject("title"));
            }
            if (appJson.has("brief")) {
                app.brief = localizedText(appJson.getJSONObject("brief"));
            }

            String colorString = appJson.optString("bgColor");
            if (!TextUtils.isEmpty(colorString)) {
                // Color.parseColor throws IllegalArgumentException on a malformed value, which
                // aborts the whole parse just as a missing key does.
                app.bgColor = Color.parseColor(colorString);
            }
            colorString = appJson.optString("buttonColor");
            if (!TextUtils.isEmpty(colorString)) {
                app.buttonColor = Color.parseColor(colorString);
            }
            colorString = appJson.optString("titleColor");
            if (!TextUtils.isEmpty(colorString)) {
                app.titleColor = Color.parseColor(colorString);
            }
            colorString = appJson.optString("briefColor");
            if (!TextUtils.isEmpty(colorString)) {
                app.briefColor = Color.parseColor(colorString);
            }
            ret.apps.add(app);
        }
        // Shuffled first, so ads of equal weight keep a random order through the stable sort.
        Collections.shuffle(ret.apps, random);
        // The ordering comes from AdItem.compareTo, so higher weights come first.
        Collections.sort(ret.apps);
        return ret;
    }

    /**
     * Looks up text for the device locale, first under the language and country key built by
     * LabeledText.concat, then the bare language, then an entry under an empty key; returns null
     * when none is present.
     */
    public static String localizedText(JSONObject json) throws JSONException {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String[] languages = new String[]{
                LabeledText.concat(language, "", country),
                language,
                "",
                "",
        };
        for (String lang : languages) {
            if (json.has(lang)) {
                return json.getString(lang);
            }
        }
        return null;
    }

    /**
     * Parsed apps are created as this subtype and reach loadAds as AdItem values.
     */
    public static class NativeAppAd extends AdItem {
    }

    public static class ListAdConfig extends AdItem.AdConfig {
    }
}
