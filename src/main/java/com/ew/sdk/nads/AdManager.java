/*
 * Drives the mediation from one shared instance. AdPlatform creates adapters once per ad, and they
 * are stored two levels deep: by the type's hash, then by getAdapterSparseArrayKey, so later calls
 * reuse them. cache asks AdCacheManager which ads of a type to load, given that type's failed ads,
 * and loads them; loadFailed adds an ad to that list and schedules another cache. The has* checks
 * go through ready, which applies AdCtrlManager's gap and frequency checks and starts a load when
 * nothing is ready. The show* calls take AdCtrlManager's adapter directly. The bidding part asks
 * the fbidding adapters for bids and settles them against loaded ads' scores, on the BaseAgent
 * handler.
 */
package com.ew.sdk.nads;

import android.content.Context;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.ad.OfferWallAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.nads.listener.AdsListener;
import com.ew.sdk.nads.manager.BannerManager;
import com.ew.sdk.nads.manager.NativeManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.service.AdMutexHelper;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The mediation: it keeps one adapter an ad (by type, then by network and ad id), loads what
 * AdCacheManager picks, and shows what AdCtrlManager picks, once the configuration's gap and
 * frequency rules let it.
 */
public final class AdManager {

    /** How long a failed ad waits before it is tried again, in ms (AdCacheManager keeps it out for 60 s). */
    public static final long RETRY_MS = 61000;
    /** How long after a bid the auction is settled again, in ms. */
    public static final long BID_CHECK_MS = 30000;

    private static final AdManager instance = new AdManager();

    /**
     * Maps the type hash to a table of adapter key to adapter. Only getAd fills it, so one adapter
     * exists per key.
     */
    public final SparseArray<SparseArray<AdAdapter>> allAdApters = new SparseArray<>();
    /** The ad on screen of each type, by the type's hash. */
    public final SparseArray<AdBase> onShowMap = new SparseArray<>();
    /**
     * Every adapter created by getAd reports to this one listener.
     */
    public final AdsListener adsListener = new AdsListener();
    /**
     * Per type, whether checkFBidding may settle now; a type that is absent or false is skipped.
     */
    public static final Map<String, Boolean> canbidValueMap = new HashMap<>();
    /**
     * Per type, the ads whose loads failed, which are passed to AdCacheManager when it picks what
     * to load; resetFail empties it.
     */
    private final Map<String, List<AdBase>> fails = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    /** The adapter's key within its type: the network and ad id, or the network alone where one adapter serves them all. */
    public int getAdapterSparseArrayKey(AdBase ad) {
        // These networks use one adapter for every ad id, so their key leaves the id out; ironsrc
        // shares one only for videos. For example, admob with id "x" is keyed on "admob_x", while
        // vungle is keyed on "vungle" for any id.
        boolean sharedAdapter = "unityads".equals(ad.name) || ("video".equals(ad.type) && "ironsrc".equals(ad.name))
                || "vungle".equals(ad.name) || AdPlatform.NAME_ADBOOST.equals(ad.name);
        return sharedAdapter ? ad.name.hashCode() : (ad.name + "_" + ad.adId).hashCode();
    }

    public AdAdapter getCreatedAdAdapter(AdBase ad) {
        SparseArray<AdAdapter> adapters = allAdApters.get(ad.type.hashCode());
        // Null when the type has no table yet or the key has no adapter.
        return adapters == null ? null : adapters.get(getAdapterSparseArrayKey(ad));
    }

    /** Creates the ad's adapter if it has none yet. */
    public void getAd(AdsData ad) {
        // The early return means an ad loaded again and again never gets a second adapter or a
        // second listener.
        if (getCreatedAdAdapter(ad) != null) {
            return;
        }
        AdAdapter adapter = AdPlatform.create(ad);
        // A network and type pair that no adapter serves is left out of the table, so
        // getCreatedAdAdapter stays null for it.
        if (adapter == null) {
            return;
        }
        adapter.setAdsListener(adsListener);
        // The id of the ad that caused the adapter to be created; later ads with other ids reuse a
        // shared adapter without changing it.
        adapter.adId = ad.adId;
        SparseArray<AdAdapter> adapters = allAdApters.get(ad.type.hashCode());
        if (adapters == null) {
            adapters = new SparseArray<>();
            allAdApters.put(ad.type.hashCode(), adapters);
        }
        // Storing under the same key that getCreatedAdAdapter reads is what lets the early return
        // above find this adapter.
        adapters.put(getAdapterSparseArrayKey(ad), adapter);
    }

    public String getAppMetaData(Context context, String key) {
        // Reads through SystemUtils; the context argument is not used.
        return SystemUtils.getMetaDataInApp(key);
    }

    private List<AdBase> failsOf(String type) {
        List<AdBase> list = fails.get(type);
        if (list == null) {
            list = new ArrayList<>();
            fails.put(type, list);
        }
        return list;
    }

    /** Loads the ads of this type that AdCacheManager picks. */
    public void cache(String type, String tag) {
        // The type's failed list is created here if it is missing, so AdCacheManager always gets a
        // list, which may be empty.
        List<AdsData> ads = AdCacheManager.getInstance().getAbleAds(type, failsOf(type));
        if (ads == null) {
            return;
        }
        // Loops over a copy, so a change to AdCacheManager's list during a load cannot break the
        // loop.
        for (AdsData ad : new ArrayList<>(ads)) {
            getAd(ad);
            AdAdapter adapter = getCreatedAdAdapter(ad);
            if (adapter != null) {
                // An ad whose adapter could not be created is skipped, and the rest still load.
                adapter.loadAd(ad);
            }
        }
    }

    /** Loads the ads of this type, and asks its bidding ads for bids. */
    public void cacheAndBid(String type, String tag) {
        cache(type, tag);
        restBidding(type);
    }

    /** Loads ads of every configured type. */
    public void cacheAll() {
        // Keyed by type hash. Each list's type is read from its first ad, so an empty list is
        // skipped because it has none.
        SparseArray<ArrayList<AdsData>> all = AdConfigService.getInstance().allAdDatas;
        for (int i = 0; i < all.size(); i++) {
            if (!all.valueAt(i).isEmpty()) {
                cacheAndBid(all.valueAt(i).get(0).type, "start");
            }
        }
    }

    public void resetFail(String type) {
        // Creates the list if it is missing, then empties it, so every ad of the type may be
        // picked again.
        failsOf(type).clear();
    }

    /** A load that failed: the ad stays out a while, then its type is loaded again. */
    public void loadFailed(AdBase ad) {
        // The time stamp and list entry come first. The retry 61 s later reloads the whole type,
        // not just this ad.
        ad.lastLoadFailedTime = System.currentTimeMillis();
        List<AdBase> typeFails = failsOf(ad.type);
        // An ad already in the list is not added twice, yet each failure still posts its own
        // retry.
        if (!typeFails.contains(ad)) {
            typeFails.add(ad);
        }
        BaseAgent.HANDLER.postDelayed(() -> cache(ad.type, "retry"), RETRY_MS);
    }

    /** The adapter that would show an ad of this type on this page now, or null. */
    private AdAdapter ready(String type, String page) {
        // A blocked page returns null without loading; only an allowed page with no ready adapter
        // starts a load.
        if (AdCtrlManager.getInstance().hasGapCtrl(type, page) || AdCtrlManager.getInstance().check(type, page, true)) {
            return null;
        }
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter(type, page);
        if (adapter == null) {
            cache(type, "show");
        }
        return adapter;
    }

    public boolean hasInterstitial(String page) {
        // An adapter of another kind counts as not ready, the same as null.
        return ready("interstitial", page) instanceof InterstitialAdAdapter;
    }

    public void showInterstitial(String page) {
        // Takes AdCtrlManager's adapter directly, without the gap and frequency checks that
        // hasInterstitial applies; a result that is not an interstitial adapter shows nothing.
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("interstitial", page);
        if (adapter instanceof InterstitialAdAdapter) {
            ((InterstitialAdAdapter) adapter).show(page);
        }
    }

    public boolean hasVideo(String page) {
        return ready("video", page) instanceof VideoAdAdapter;
    }

    public void showInterstitialGift(String page) {
        // Goes through the plain interstitial path on the same page.
        showInterstitial(page);
    }

    public boolean hasNative(String page) {
        return ready("native", page) instanceof NativeAdAdapter;
    }

    /** Whether an offer wall ("offerwall" ads) is ready for the page. */
    public boolean hasOfferVideo(String page) {
        // The same check as the other types, under the type name "offerwall".
        return ready("offerwall", page) instanceof OfferWallAdapter;
    }

    public void showOfferVideo(String page) {
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("offerwall", page);
        if (adapter instanceof OfferWallAdapter) {
            ((OfferWallAdapter) adapter).show(page);
        }
    }

    /** An ad now on screen hides what may not show beside it: banners under it, native ads under an interstitial. */
    public void mutexHide(AdBase shown) {
        if (shown == null) {
            return;
        }
        // A false result means a banner may not show next to this ad on its page, so the banner is
        // hidden on the current activity.
        if (!AdMutexHelper.getInstance().checkAdMutex("banner", shown.page)) {
            BannerManager.getInstance().hideBanner(BaseAgent.currentActivity);
        }
        // Only an interstitial also hides native ads; other types leave them showing.
        if ("interstitial".equals(shown.type) && !AdMutexHelper.getInstance().checkAdMutex("native", shown.page)) {
            NativeManager.getInstance().hideNative();
        }
    }

    // ============ bidding: the bid adapters' auctions against the loaded ads =============

    private final Map<String, Runnable> bidChecks = new HashMap<>();
    /**
     * Per type, the pending re-bid runnable, just as bidChecks holds the pending check. Keeping it
     * lets a restart or a stop remove the one already posted.
     */
    private final Map<String, Runnable> randomBids = new HashMap<>();
    private final Random random = new Random();

    /** The bid adapters of this type, one a configured bidding ad. */
    private List<AdAdapter> bidders(String type) {
        List<AdAdapter> bidders = new ArrayList<>();
        // Bidders come from the configuration, so a configured fbidding ad with no adapter yet
        // gets one created here.
        ArrayList<AdsData> ads = AdConfigService.getInstance().allAdDatas.get(type.hashCode());
        for (AdsData ad : ads == null ? new ArrayList<AdsData>() : ads) {
            if ("fbidding".equals(ad.name)) {
                getAd(ad);
                AdAdapter adapter = getCreatedAdAdapter(ad);
                if (adapter instanceof BiddingAdapter) {
                    // Gives the adapter its configured ad only if it has none yet; an ad it
                    // already holds is kept.
                    if (adapter.getAdData() == null) {
                        adapter.setAdData(ad);
                    }
                    bidders.add(adapter);
                }
            }
        }
        return bidders;
    }

    /** Asks for new bids of this type now. */
    public void restBidding(String type) {
        for (AdAdapter bidder : bidders(type)) {
            // No ad is passed; each bidder loads with the ad it already holds.
            bidder.loadAd();
        }
    }

    /**
     * Settles this type's auction, once bidding may: each bidder's best bid, unless it already
     * won, wins when it beats every loaded ad of the type, and loses otherwise.
     */
    public void checkFBidding(String type) {
        if (!Boolean.TRUE.equals(canbidValueMap.get(type))) {
            return;
        }
        // The bar starts at 0, so with nothing loaded any bid with a positive price wins.
        double best = 0;
        SparseArray<AdAdapter> adapters = allAdApters.get(type.hashCode());
        for (int i = 0; adapters != null && i < adapters.size(); i++) {
            AdAdapter adapter = adapters.valueAt(i);
            // Only ready, non-bidding adapters whose ad is an AdsData set the bar, by their
            // configured score; loaded scores of 1.2 and 0.8 give a bar of 1.2.
            if (!(adapter instanceof BiddingAdapter) && adapter.isReady() && adapter.getAdData() instanceof AdsData) {
                best = Math.max(best, ((AdsData) adapter.getAdData()).score);
            }
        }
        for (AdAdapter bidder : bidders(type)) {
            BidResponseAdBean bid = ((BiddingAdapter) bidder).getMaxBidResponseAdBean();
            // A bidder with no bid, or whose best bid already won, is passed over, so the same bid
            // is never declared won twice.
            if (bid == null || bid.won) {
                continue;
            }
            // The bid must be strictly higher: a price of 1.5 against a bar of 1.2 wins, while 1.2
            // against 1.2 loses.
            if (bid.bidResponse.getPrice() > best) {
                bid.won = true;
                ((BiddingAdapter) bidder).win(bid);
            } else {
                ((BiddingAdapter) bidder).loss(bid);
            }
        }
    }

    /** Settles the auction again after a while, until a bid wins. */
    public void startCheckBidding(String type) {
        // Stopping first leaves at most one pending check per type, so repeated starts push the
        // check back instead of stacking up.
        stopCheckBidding(type);
        Runnable check = () -> checkFBidding(type);
        bidChecks.put(type, check);
        BaseAgent.HANDLER.postDelayed(check, BID_CHECK_MS);
    }

    public void stopCheckBidding(String type) {
        // Removing the runnable from both the map and the handler cancels a check that has not run
        // yet; with none pending, nothing happens.
        Runnable check = bidChecks.remove(type);
        if (check != null) {
            BaseAgent.HANDLER.removeCallbacks(check);
        }
    }

    /** After a lost auction, bids again in 10 to 30 s. */
    public void startRandomBidding(String type) {
        // nextInt(20000) gives 0 to 19999, so the delay is 10000 to 29999 ms; stopping first means
        // a new call replaces the one pending.
        stopRadomBidding(type);
        Runnable bid = () -> restBidding(type);
        randomBids.put(type, bid);
        BaseAgent.HANDLER.postDelayed(bid, 10000 + random.nextInt(20000));
    }

    public void stopRadomBidding(String type) {
        // Cancels a re-bid that has not run yet, the same way stopCheckBidding cancels a check.
        Runnable bid = randomBids.remove(type);
        if (bid != null) {
            BaseAgent.HANDLER.removeCallbacks(bid);
        }
    }

    /** Shows a video; one shown without needing a reward pays none. */
    public void showVideo(String page, boolean needRewarded) {
        // needRewarded is set on the adapter before show and stays set until the next call changes
        // it.
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("video", page);
        if (adapter instanceof VideoAdAdapter) {
            ((VideoAdAdapter) adapter).needRewarded = needRewarded;
            ((VideoAdAdapter) adapter).show(page);
        }
    }
}
