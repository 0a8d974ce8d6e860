/*
 * Ad listener that reports each shown ad's type and network to AdNetworkIds for Adjust tracking.
 * Its no-fill, error and load callbacks are empty.
 */
package ads;

import com.ew.sdk.AdListener;
import com.ew.sdk.ads.model.AdBase;

public final class AdShowListener extends AdListener {
  @Override
  public void onAdShow(AdBase adBase) {
    super.onAdShow(adBase);
    if (adBase != null) {
      AdNetworkIds.instance.reportAdjust(adBase.type, adBase.name);
    }
  }

  @Override
  public void onAdNoFound(AdBase adBase) {
  }

  @Override
  public void onAdError(AdBase adBase, String errorMessage, Exception e) {
  }

  @Override
  public void onAdLoadSucceeded(AdBase adBase) {
  }
}
