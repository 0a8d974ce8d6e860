/*
 * Sends an Adjust event when an ad is shown, choosing the event token by ad format and ad network.
 * Three read-only maps (video, interstitial and banner) each hold the same fourteen network keys.
 * reportAdjust picks a map by the ad's type and looks up the network name in it, and AdjustUtil
 * sends the event. The listeners in this package reach it through the shared instance.
 */
package ads;

import com.ixtafen.tj.brain.utils.AdjustUtil;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AdNetworkIds {

  static {
    instance = new AdNetworkIds();
    // Keys are lowercase network names and lookups are case-sensitive, so AdBase.name must match a
    // key exactly or nothing is tracked.
    videoIds = MapsKt.mapOf(
      new Pair<>("admob", "VIDEO_ADMOB_TOKEN"), new Pair<>("appnext", "VIDEO_APPNEXT_TOKEN"), new Pair<>("facebook", "VIDEO_FACEBOOK_TOKEN"), new Pair<>("vungle", "VIDEO_VUNGLE_TOKEN")
        , new Pair<>("adcolony", "VIDEO_ADCOLONY_TOKEN"), new Pair<>("unityads", "VIDEO_UNITYADS_TOKEN"), new Pair<>("mobvista", "VIDEO_MOBVISTA_TOKEN"), new Pair<>("tapjoy", "VIDEO_TAPJOY_TOKEN")
        , new Pair<>("ironsrc", "VIDEO_IRONSRC_TOKEN"), new Pair<>("applovin", "VIDEO_APPLOVIN_TOKEN"), new Pair<>("toutiao", "VIDEO_TOUTIAO_TOKEN"), new Pair<>("chartboost", "VIDEO_CHARTBOOST_TOKEN")
        , new Pair<>("inmobi", "VIDEO_INMOBI_TOKEN"), new Pair<>("sen", "VIDEO_SEN_TOKEN"));
    interstitialIds = MapsKt.mapOf(
      new Pair<>("admob", "INTERSTITIAL_ADMOB_TOKEN"), new Pair<>("appnext", "INTERSTITIAL_APPNEXT_TOKEN"), new Pair<>("facebook", "INTERSTITIAL_FACEBOOK_TOKEN"), new Pair<>("vungle", "INTERSTITIAL_VUNGLE_TOKEN")
        , new Pair<>("adcolony", "INTERSTITIAL_ADCOLONY_TOKEN"), new Pair<>("unityads", "INTERSTITIAL_UNITYADS_TOKEN"), new Pair<>("mobvista", "INTERSTITIAL_MOBVISTA_TOKEN"), new Pair<>("tapjoy", "INTERSTITIAL_TAPJOY_TOKEN")
        , new Pair<>("ironsrc", "INTERSTITIAL_IRONSRC_TOKEN"), new Pair<>("applovin", "INTERSTITIAL_APPLOVIN_TOKEN"), new Pair<>("toutiao", "INTERSTITIAL_TOUTIAO_TOKEN"), new Pair<>("chartboost", "INTERSTITIAL_CHARTBOOST_TOKEN")
        , new Pair<>("inmobi", "INTERSTITIAL_INMOBI_TOKEN"), new Pair<>("sen", "INTERSTITIAL_SEN_TOKEN"));
    bannerIds = MapsKt.mapOf(
      new Pair<>("admob", "BANNER_ADMOB_TOKEN"), new Pair<>("appnext", "BANNER_APPNEXT_TOKEN"), new Pair<>("facebook", "BANNER_FACEBOOK_TOKEN"), new Pair<>("vungle", "BANNER_VUNGLE_TOKEN")
        , new Pair<>("adcolony", "BANNER_ADCOLONY_TOKEN"), new Pair<>("unityads", "BANNER_UNITYADS_TOKEN"), new Pair<>("mobvista", "BANNER_MOBVISTA_TOKEN"), new Pair<>("tapjoy", "BANNER_TAPJOY_TOKEN")
        , new Pair<>("ironsrc", "BANNER_IRONSRC_TOKEN"), new Pair<>("applovin", "BANNER_APPLOVIN_TOKEN"), new Pair<>("toutiao", "BANNER_TOUTIAO_TOKEN"), new Pair<>("chartboost", "BANNER_CHARTBOOST_TOKEN")
        , new Pair<>("inmobi", "BANNER_INMOBI_TOKEN"), new Pair<>("sen", "BANNER_SEN_TOKEN"));
  }

  /**
   * The type string selects the map and the name selects the token. For example, ("banner",
   * "tapjoy") tracks the banner map's tapjoy entry. A type other than "banner", "video" or
   * "interstitial", or a network not in the map, sends nothing. A null type throws
   * NullPointerException from the String switch.
   */
  public final void reportAdjust(String type, String name) {
    switch (type) {
      case "banner":
        if (bannerIds.containsKey(name)) {
          AdjustUtil.INSTANCE.trackEvent(bannerIds.get(name));
        }
        break;
      case "video":
        if (videoIds.containsKey(name)) {
          AdjustUtil.INSTANCE.trackEvent(videoIds.get(name));
        }
        break;
      // This is the last case, so having no break does not fall into any other branch.
      case "interstitial":
        if (interstitialIds.containsKey(name)) {
          AdjustUtil.INSTANCE.trackEvent(interstitialIds.get(name));
        }
    }
  }

  public static final Map<String, String> videoIds;

  public static final Map<String, String> interstitialIds;

  public static final Map<String, String> bannerIds;

  /**
   * Holds no state of its own because every lookup uses the static maps. The static block creates
   * it before the maps, which is harmless because the constructor reads nothing.
   */
  public static final AdNetworkIds instance;

}
