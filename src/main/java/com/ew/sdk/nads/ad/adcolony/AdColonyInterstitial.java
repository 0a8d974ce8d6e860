/*
 * Interstitial adapter that delegates to an inner Interstitial, created on the first load, which
 * parses the zone from the ad id and calls AdColony.requestInterstitial. The inner listener keeps
 * the filled ad and writes the outer adapter's ready and loading flags, and isReady also needs
 * that ad to be unexpired. Calls into the inner object are wrapped in try blocks, and most caught
 * exceptions go to adsListener.onAdError. Closing clears ready without starting a reload, and
 * onDestroy destroys the held ad.
 */
package com.ew.sdk.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;

public final class AdColonyInterstitial extends InterstitialAdAdapter {

    public Interstitial interstitialAd;

    @Override
    public String getName() {
        return "adcolony";
    }

    @Override
    public boolean isReady() {
        try {
            // Returns false both when nothing is loaded and when the check throws.
            return interstitialAd!= null && interstitialAd.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }

        return false;
    }

    @Override
    public void show(final String showPage) {
        try {
            if(interstitialAd != null) {
                // super.show is not called; the inner object records the page only when an ad was
                // filled.
                interstitialAd.showInterstitial(showPage);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "showInterstitial error!", e);
        }
    }

    @Override
    public void loadAd() {

        try {

            // Built once, so later loads reuse the first zone and report on the first AdBase even
            // if adData changes.
            if(interstitialAd == null) {
                interstitialAd = new Interstitial();
                interstitialAd.initAd(adData);
                adsListener.onAdInit(adData);
            }

            interstitialAd.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdColonyInterstitial loadAd error!", e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if(interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class Interstitial {

        public com.adcolony.sdk.AdColonyInterstitial ad;
        public String zoneId = "";
        public AdBase adBase;

        public void initAd(AdBase adData) {

            this.adBase = adData;

            String[] idInfo = adData.adId.split("_");
            if(idInfo.length == 2) {
                zoneId = idInfo[1];
                if(!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public boolean isReady() {
            // ready is the outer adapter's flag, written by the listener below.
            return ad != null && ready && !ad.isExpired();
        }

        public void loadAd() {

            adsListener.onAdStartLoad(adBase);

            AdColony.requestInterstitial(zoneId, listener);
        }

        public void showInterstitial(final String showPage) {
            try {
                if(ad != null) {

                    adBase.page = showPage;

                    ad.show();
                }
            } catch (Exception e) {
                adsListener.onAdError(adBase, "showInterstitial error!", e);
            }
        }

        public void destroy() {
            try {

                if(ad != null) {
                    ad.destroy();
                    // Dropping the ad and clearing ready keeps isReady false until the next fill.
                    ad = null;

                    ready = false;
                }
            } catch (Exception e) {
                adsListener.onAdError(adBase, "destroy error!", e);
            }
        }

        public AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {

                // The qualifier is needed because the parameter named ad hides the field.
                Interstitial.this.ad = ad;

                loading = false;

                ready = true;

                adsListener.onAdLoadSucceeded(adBase);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);

                ready = false;

                loading = false;

                adsListener.onAdNoFound(adBase);

            }

            @Override
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onOpened(ad);

                adsListener.onAdShow(adBase);

            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClosed(ad);

                // After a close another load is needed before showing again; nothing here starts
                // one.
                ready = false;

                adsListener.onAdClosed(adBase);
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                super.onClicked(ad);

                adsListener.onAdClicked(adBase);

            }

        };
    }
}
