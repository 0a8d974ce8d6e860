/*
 * Tracks one rewarded video shown through SDKAgent. onRewarded records that the reward fired. On
 * close the listener updates the ad helper and its game callback, passes the reward flag to the
 * onClosed function, detaches itself as the SDK's listener and logs an AdImpression app event. A
 * click logs an AdClick event with the same ad_type parameter. Errors on video ads reach the
 * helper's callback as onVideoFailed, and each shown ad's type and name go to AdNetworkIds.
 */
package ads;

import android.content.Context;
import android.os.Bundle;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.facebook.appevents.AppEventsLogger;
import com.tjbaobao.framework.base.BaseApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RewardVideoListener extends AdListener {
  /**
   * Set only by onRewarded; a video closed early passes false to onClosed.
   */
  public boolean rewarded;

  /**
   * The helper whose videoPlaying flag, interstitial timing and game callback this listener
   * updates on close and on error.
   */
  public final SdkManager.AdHelper helper;

  @Override
  public void onRewarded(AdBase adBase) {
    super.onRewarded(adBase);
    this.rewarded = true;
  }

  @Override
  public void onAdClicked(AdBase adBase) {
    super.onAdClicked(adBase);
    String fbEventName = "AdClick";
    Context context = BaseApplication.getContext();
    AppEventsLogger logger = AppEventsLogger.newLogger(context);
    Bundle parameters = new Bundle();
    parameters.putString("ad_type", "RewardVideo");
    logger.logEvent(fbEventName, parameters);
  }

  @Override
  public void onAdClosed(AdBase adBase) {
    super.onAdClosed(adBase);
    // Also stamps lastShowTime, so the interstitial interval counts from the video's close.
    helper.markInterstitialClosed();
    // Cleared here, on close, and not when the reward fires, so the helper counts the video as
    // playing until the player dismisses it.
    helper.videoPlaying = false;
    helper.callback.onVideoClosed();
    // Runs after onVideoClosed and before the listener is cleared.
    onClosed.invoke(rewarded);
    // This empties SDKAgent's single listener slot, so a new listener must be set before the next
    // video.
    SDKAgent.setAdListener(null);

    // The impression is logged on close, not on show, so a video that never closes logs none.
    String fbEventName = "AdImpression";
    Context context = BaseApplication.getContext();
    AppEventsLogger logger = AppEventsLogger.newLogger(context);
    Bundle parameters = new Bundle();
    parameters.putString("ad_type", "RewardVideo");
    logger.logEvent(fbEventName, parameters);
  }

  @Override
  public void onAdError(AdBase adBase, String errorMessage, Exception e) {
    // Only video-type errors reach onVideoFailed; others are dropped.
    if (adBase != null && "video".equals(adBase.type)) {
      helper.callback.onVideoFailed();
    }
  }

  /**
   * Load results need no action for a video that is already chosen to show.
   */
  @Override
  public void onAdLoadSucceeded(AdBase adBase) {
  }

  @Override
  public void onAdNoFound(AdBase adBase) {
  }

  @Override
  public void onAdShow(AdBase adBase) {
    super.onAdShow(adBase);
    // A null ad skips the report instead of reading type and name from it.
    if (adBase != null) {
      AdNetworkIds.instance.reportAdjust(adBase.type, adBase.name);
    }
  }

  public RewardVideoListener(SdkManager.AdHelper helper, Function1<? super Boolean, Unit> onClosed) {
    super();
    this.helper = helper;
    this.onClosed = onClosed;
  }

  /**
   * Receives the rewarded flag once per close. A video closed before onRewarded passes false.
   */
  public final Function1<? super Boolean, Unit> onClosed;
}
