/*
 * Receives every adapter event and updates the mediation's bookkeeping in AdManager,
 * AdConfigService, AdCtrlManager and the saved impressions. It then forwards the event to the
 * game's listener when one is set. Failures and closes also lead to the next load: failures
 * through AdManager.loadFailed, and closes through a fresh cache of the same type after the game
 * has been told.
 */
package com.ew.sdk.nads.listener;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.util.AdImpressionsUtil;

/**
 * What the adapters tell the mediation: it keeps the books (load and failure times, impressions,
 * what is on screen, when a type last showed), loads the next ad after a close or a failure, and
 * hands each event on to the game's listener (SDKAgent.setAdListener).
 */
public class AdsListener extends AdListener {

    /**
     * Read on every event, so a listener set later takes effect at once. When it is null, the
     * bookkeeping still runs.
     */
    private static AdListener game() {
        return SDKAgent.adListener;
    }

    /**
     * These lifecycle hooks are not forwarded to the game; they do nothing here.
     */
    public void onAdInit(AdBase ad) {
    }

    public void onAdStartLoad(AdBase ad) {
    }

    public void onAdView(AdBase ad) {
    }

    public void onAdViewEnd(AdBase ad) {
    }

    @Override
    public void onAdLoadSucceeded(AdBase ad) {
        ad.adLoadedTime = System.currentTimeMillis();
        // Zero clears any earlier failure time once a load succeeds.
        ad.lastLoadFailedTime = 0;
        AdListener game = game();
        if (game != null) {
            game.onAdLoadSucceeded(ad);
        }
    }

    @Override
    public void onAdNoFound(AdBase ad) {
        // A no-fill is handled exactly like an error: AdManager.loadFailed is called, and then the
        // game is told.
        AdManager.getInstance().loadFailed(ad);
        AdListener game = game();
        if (game != null) {
            game.onAdNoFound(ad);
        }
    }

    @Override
    public void onAdError(AdBase ad, String message, Exception e) {
        AdManager.getInstance().loadFailed(ad);
        AdListener game = game();
        if (game != null) {
            game.onAdError(ad, message, e);
        }
    }

    @Override
    public void onAdShow(AdBase ad) {
        // Only mediation ads carry an impression count; the new count is saved at once through
        // AdImpressionsUtil.
        if (ad instanceof AdsData) {
            ((AdsData) ad).current_impressions.had_impressions++;
            AdImpressionsUtil.save((AdsData) ad);
        }
        // Keyed by the type's hashCode, so the map holds one ad per type, and a later show of the
        // same type replaces it.
        AdManager.getInstance().onShowMap.put(ad.type.hashCode(), ad);
        AdConfigService.getInstance().adLastShowTimeMap.put(ad.type, System.currentTimeMillis());
        // Follows the ms timestamp of the type's last show with a reset of the show frequency for
        // this type and page.
        AdCtrlManager.getInstance().resetShowFrequency(ad.type, ad.page);
        AdListener game = game();
        if (game != null) {
            game.onAdShow(ad);
        }
    }

    @Override
    public void onAdClicked(AdBase ad) {
        AdListener game = game();
        if (game != null) {
            game.onAdClicked(ad);
        }
    }

    @Override
    public void onRewarded(AdBase ad) {
        AdListener game = game();
        if (game != null) {
            game.onRewarded(ad);
        }
    }

    @Override
    public void onAdClosed(AdBase ad) {
        // Removed before the game hears of the close, so the game already sees the type as no
        // longer shown.
        AdManager.getInstance().onShowMap.remove(ad.type.hashCode());
        AdListener game = game();
        if (game != null) {
            game.onAdClosed(ad);
        }
        // The next ad of the same type is cached, tagged "closed", only after the game's handler
        // has run.
        AdManager.getInstance().cache(ad.type, "closed");
    }
}
