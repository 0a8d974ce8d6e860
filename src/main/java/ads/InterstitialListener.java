/*
 * Follows one interstitial started by SdkManager.AdHelper.showInterstitial. When the ad shows, it
 * reports it to AdNetworkIds. When it closes, it updates the helper's state, runs the caller's
 * onClosed, tells the activity callback, and then detaches itself from SDKAgent.
 */
package ads;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InterstitialListener extends AdListener {
  public final SdkManager.AdHelper helper;
  public final Function0<Unit> onClosed;

  @Override
  public void onAdClosed(AdBase adBase) {
    super.onAdClosed(adBase);
    // Runs first so that the next interval check counts from the close, and so that
    // interstitialShowing no longer blocks a new interstitial.
    helper.markInterstitialClosed();
    this.onClosed.invoke();
    helper.callback.onInterstitialClose();
    SDKAgent.setAdListener(null);
  }

  @Override
  public void onAdShow(AdBase adBase) {
    super.onAdShow(adBase);
    if (adBase != null) {
      AdNetworkIds.instance.reportAdjust(adBase.type, adBase.name);
    }
  }

  @Override
  public void onAdError(AdBase adBase, String errorMessage, Exception e) {
  }

  @Override
  public void onAdLoadSucceeded(AdBase adBase) {
  }

  @Override
  public void onAdNoFound(AdBase adBase) {
  }

  public InterstitialListener(SdkManager.AdHelper helper, Function0<Unit> onClosed) {
    super();
    this.helper = helper;
    this.onClosed = onClosed;
  }
}
