package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/**
 * Stand-in for AppLovin's rewarded ad: it preloads one ad, shows it on the shared ad page, and
 * verifies the reward when the video was fully watched.
 */
public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.load(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloaded = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    public void show(AppLovinAd ad, Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
            AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        AppLovinAd shown = ad != null ? ad : preloaded;
        preloaded = null;
        play(activity != null ? activity : sdk.context, shown, display, click, playback, reward);
    }

    static void play(Context context, AppLovinAd ad, AppLovinAdDisplayListener display, AppLovinAdClickListener click,
            AppLovinAdVideoPlaybackListener playback, AppLovinAdRewardListener reward) {
        standin.AdPage.open(context, standin.AdPage.class, new standin.AdPage.Events() {
            private boolean completed;

            @Override
            public void onShown() {
                if (display != null) {
                    display.adDisplayed(ad);
                }
                if (playback != null) {
                    playback.videoPlaybackBegan(ad);
                }
            }

            @Override
            public void onClicked() {
                if (click != null) {
                    click.adClicked(ad);
                }
            }

            @Override
            public void onCompleted() {
                completed = true;
            }

            @Override
            public void onClosed() {
                if (playback != null) {
                    // The percent viewed is only ever 100 or 0, not the share actually watched as
                    // AppLovin reports it.
                    playback.videoPlaybackEnded(ad, completed ? 100 : 0, completed);
                }
                if (completed && reward != null) {
                    // Unlike AppLovin's server validation, the reward is verified locally with a
                    // fixed amount of 1 and no currency, and the rejected, over-quota and
                    // failed-validation callbacks never fire.
                    reward.userRewardVerified(ad, Collections.singletonMap("amount", "1"));
                }
                if (display != null) {
                    display.adHidden(ad);
                }
            }

            @Override
            public boolean rewarded() {
                return reward != null;
            }
        });
    }
}
