/*
 * Wraps the SDKAgent ad SDK. init stores the app's SdkApplication and sets SDK options,
 * OnlineParams reads remote configuration strings, and AdHelper decides whether ads may show and
 * shows rewarded videos and interstitials. Each show installs a new listener on SDKAgent, so only
 * the latest ad's callbacks are heard. Interstitials are rate-limited by a static last-show time
 * that all helpers share.
 */
package ads;

import android.app.Activity;

import com.ew.sdk.SDKAgent;
import com.ixtafen.tj.brain.utils.InterstitialNoOpCallback;
import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SdkManager {

  /**
   * Set by init. canShowAds and showInterstitial dereference it, so init must run first.
   */
  public static SdkApplication sdkApplication;

  public static final SdkManager instance = new SdkManager();

  /**
   * Returns the static field and ignores the manager argument.
   */
  public static final SdkApplication getSdkApplication(SdkManager manager) {
    return sdkApplication;
  }

  public final AdHelper createAdHelper(ActivityCallback sdkActivityImp, boolean interstitialEnabled, boolean rewardVideoEnabled, boolean bannersEnabled) {
    return new AdHelper(sdkActivityImp, interstitialEnabled, rewardVideoEnabled, bannersEnabled);
  }

  public final void init(SdkApplication sdkApplicationImp) {
    sdkApplication = sdkApplicationImp;
    SDKAgent.setTransparentNavBar(true);
    SDKAgent.setHomeShowInterstitial(false);
    SDKAgent.setUnityZoneId("rewardedVideo");
    SDKAgent.setVersionCheckEnable(false);
  }

  public static final class OnlineParams {

    public static final OnlineParams instance;

    /**
     * Falls back to defaultValue when the parameter is missing or not a plain integer, because
     * parseInt throws on null, on "abc" and on " 5".
     */
    public final int getIntParam(String key, int defaultValue) {
      String value = SDKAgent.getOnlineParam(key);
      try {
        return Integer.parseInt(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }

    /**
     * Returns null when the parameter is missing or empty. Malformed JSON makes Gson throw
     * JsonSyntaxException, which is not caught here.
     */
    public final <T> T getJsonParam(String key, Class<T> aClass) {
      String json = getStringParam(key, null);
      return json != null ? new Gson().fromJson(json, aClass) : null;
    }

    public final String getStringParam(String key, String defaultValue) {
      String value = SDKAgent.getOnlineParam(key);
      // An empty string counts as missing.
      if (value != null && !value.equals("")) {
        return value;
      }

      return defaultValue;
    }

    static {
      instance = new OnlineParams();
    }
  }

  public interface ActivityCallback {
    void onInterstitialClose();

    void onVideoFailed();

    void onVideoClosed();
  }

  public static final class AdHelper {
    public final ActivityCallback callback;
    public boolean videoPlaying;
    public boolean interstitialShowing;
    /**
     * Static, so one helper's interstitial also delays the other helpers. A value of 0 means no
     * interstitial has been shown yet.
     */
    public static long lastShowTime;
    public boolean interstitialEnabled;
    public boolean rewardEnabled;
    /**
     * Set from the bannersEnabled argument, and it gates every ad through canShowAds.
     */
    public boolean adsEnabled;

    public final boolean canShowAds() {
      // Every condition must hold: the helper flag is on, the remote "no_ad_version_name" (default
      // "0") differs from the app's version, the device is not a test device, the user has not
      // paid, the app enables ads, and the SDK check control is off. For example, a remote value
      // of "1.2.0" with app version "1.2.0" blocks all ads.
      if (adsEnabled && !Intrinsics.areEqual((Object) OnlineParams.instance.getStringParam("no_ad_version_name", "0"), (Object) SdkManager.getSdkApplication(SdkManager.instance).getVersionName()) && !SdkManager.getSdkApplication(instance).isTestDevice() && !SdkManager.getSdkApplication(instance).isPaidUser() && SdkManager.getSdkApplication(instance).isAdEnabled() && !SDKAgent.getCheckCtrl()) {
        return true;
      }

      return false;
    }

    public final boolean hasVideo() {
      return SDKAgent.hasVideo("home");
    }

    /**
     * Plays a rewarded video, when ads may show and one is ready; onClosed hears whether it
     * rewarded. False when none plays.
     */
    public final boolean showVideo(Function1<? super Boolean, Unit> onClosed) {
      if (!canShowAds() || !hasVideo()) {
        return false;
      }
      // Set before the video starts, so that showInterstitial refuses to show while the video
      // plays.
      videoPlaying = true;
      SDKAgent.setAdListener(new RewardVideoListener(this, onClosed));
      SDKAgent.showVideo("home");
      return true;
    }

    public final void hideBanner(Activity activity) {
      SDKAgent.hideBanner(activity);
    }

    public final void markInterstitialClosed() {
      lastShowTime = System.currentTimeMillis();
      interstitialShowing = false;
    }

    /**
     * Bit 4 of flags swaps function for a no-op callback. force set to true makes the method show
     * nothing and return false.
     */
    public static boolean showInterstitial(AdHelper adHelper, boolean force, boolean isMain, Function0 function, int flags) {
      if ((flags & 4) != 0) {
        function = InterstitialNoOpCallback.INSTANCE;
      }
      // interstitial_time_line defaults to 0, so with no remote value every launch count passes.
      if (adHelper.canShowAds() && !force && SdkManager.getSdkApplication(instance).getLaunchCount() >= OnlineParams.instance
          .getIntParam("interstitial_time_line", 0)) {
        int interval = OnlineParams.instance.getIntParam("interstitial_ad", 60);
        long now = System.currentTimeMillis();
        // Within the minimum interval since the last interstitial
        if (lastShowTime != 0L && now - lastShowTime <= interval * 1000) {
          return false;
        } else {
          // isMain chooses between the "main" and "home" placements.
          String name = isMain ? "main" : "home";
          if (SDKAgent.hasInterstitial(name) && !adHelper.videoPlaying && !adHelper.interstitialShowing) {
            // The time is stamped when the interstitial shows and again when it closes, through
            // markInterstitialClosed.
            lastShowTime = System.currentTimeMillis();
            SDKAgent.showInterstitial(name);
            SDKAgent.setAdListener(new InterstitialListener(adHelper, function));
            adHelper.interstitialShowing = true;
            return true;
          }
        }
        // Only a showing flag left from an earlier show is cleared; with nothing shown no time is
        // stamped.
        if (adHelper.interstitialShowing) {
          adHelper.markInterstitialClosed();
        }
      }
      return false;
    }

    /**
     * bannersEnabled is stored as adsEnabled, which canShowAds checks for every ad format.
     */
    public AdHelper(ActivityCallback sdkActivityImp, boolean interstitialEnabled, boolean rewardVideoEnabled, boolean bannersEnabled) {
      this.callback = sdkActivityImp;
      this.interstitialEnabled = interstitialEnabled;
      this.rewardEnabled = rewardVideoEnabled;
      this.adsEnabled = bannersEnabled;
    }
  }

  /**
   * State supplied by the app, which canShowAds and showInterstitial read.
   */
  public interface SdkApplication {
    String getVersionName();

    boolean isAdEnabled();

    int getLaunchCount();

    boolean isTestDevice();

    boolean isPaidUser();
  }

}
