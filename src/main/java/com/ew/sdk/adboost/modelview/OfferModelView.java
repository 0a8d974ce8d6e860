/*
 * Runs an offer wall inside the WebView that the base class sets up. onCreate loads offerwall.htm
 * from the unzipped template directory, binds OfferModule to the shared JSBridge config under the
 * "OfferBridge" protocol, and broadcasts a "displayed" intent tagged with this view's unique id.
 * The public methods build JSON for the pages and switch the page between the wall and
 * taskdetail.htm. State passes through static fields. getOfferDatas fills offers. The
 * position-based calls pick currentOffer from that list, and getTaskDetailData and gotoFollow then
 * read it.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ew.sdk.R;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.module.OfferModule;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.JsonUtils;
import com.ew.sdk.utils.LocalUtils;
import com.ew.sdk.utils.MD5Utils;
import com.ew.sdk.utils.jsbridge.JSBridge;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：Offer
 *
 */
public class OfferModelView extends WebviewModelView {

    /**
     * Refilled on each getOfferDatas call. Position arguments index into it, so they only line up
     * with the page when the page's list was built from this same fill. Being static, it is shared
     * by every instance.
     */
    public static List<SelfAdData> offers;
    /**
     * The offer picked by position. getTaskDetailData and gotoFollow do nothing while it is null.
     */
    public static SelfAdData currentOffer;
    /**
     * Set only by getTaskDetailData and cleared whenever offerwall.htm is reloaded. onBackPressed
     * uses it to tell the detail page from the wall.
     */
    public static boolean taskDetailShown = false;

    /**
     * Taken from the "unique_id" extra and appended to the displayed and dismissed broadcast
     * actions.
     */
    public String uniqueId;

    /**
     * Taken from the "ad_task_type" extra, with 0 when it is absent, and passed to
     * DataAdapter.getOffer to choose the offers.
     */
    public static int offerTaskType;


    @Override
    public boolean onBackPressed() {
        // On the detail page, back reloads the wall and returns false. On the wall it returns
        // true.
        if (taskDetailShown) {
            taskDetailShown = false;
            webView.loadUrl(getTemplateUrl("offerwall.htm"));
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Must run first, because it sets activity and webView, which every later line uses.
        super.onCreate(activity, savedInstanceState);
        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            uniqueId = intent.getStringExtra("unique_id");
            offerTaskType = intent.getIntExtra("ad_task_type",0);
        }

        // The page load, bridge registration and broadcast share one try. A failure in any of them
        // skips the rest, and it is only logged.
        try {
            taskDetailShown = false;
            webView.loadUrl(getTemplateUrl("offerwall.htm"));
            // Clearing first leaves OfferModule as the only module in the shared config, dropping
            // whatever another view registered.
            JSBridge.getConfig().clear();
            JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule.class);

            String namespace = AppStart.mApp.getPackageName();
            // The action is the package name, then ".offer.displayed:", then uniqueId. It ends in
            // "null" if the extra was missing.
            Intent dismiss = new Intent(namespace + ".offer.displayed:" + uniqueId);
            AppStart.mApp.sendBroadcast(dismiss);
        } catch (Exception e) {
            DLog.e(e);
        }

        try {
            DLog.d("adboost", "offer", null, "show");
            if (SelfConstant.hasDataAgent)
                EventUtils.event("offer", null, "show", null);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        // The bridge config is shared, so it is rebound on resume in case another view changed it.
        // The reload then makes the page fetch its data again.
        JSBridge.getConfig().clear();
        JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule.class);
        webView.reload();
    }

    @Override
    public String getPlacementId() {
        return "offer";
    }

    public static String getTemplateUrl(String name) {
        StringBuilder sb = new StringBuilder();
        StringBuilder urlsb = sb.append("file:///").append(SelfConstant.upZipTemplatePath).append(File.separator).append(name);
        return urlsb.toString();
    }

    /**
     * Fields that were added before a JSONException stay in the returned object.
     */
    public JSONObject getOfferDatas() {
        offers = DataAdapter.getOffer(offerTaskType);
        String offerTip = activity.getString(R.string.ew_offer_tip);
        String offerTipFree = activity.getString(R.string.ew_offer_tip_free);
        String offerTipEarn = activity.getString(R.string.ew_offer_tip_earn);
        String offerTipComplete = activity.getString(R.string.ew_offer_complete_action);
        String offerTipTitle = activity.getString(R.string.ew_offer_tip_title);
        String offerStart = activity.getString(R.string.ew_offer_start);
        JSONArray list = new JSONArray();
        JSONObject result = new JSONObject();

        try {
            // The title tip is sent only when coins are hidden.
            if (!SelfConstant.showCoins)
                result.putOpt("offerTipTitle", offerTipTitle);
            result.putOpt("offerCoins", SelfConstant.currencyUnit);

            result.putOpt("offerTip", offerTip);
            result.putOpt("offerTipFree", offerTipFree);
            result.putOpt("offerTipEarn", offerTipEarn);
            result.putOpt("offerTipComplete", offerTipComplete);

            result.putOpt("model", DeviceUtil.getPhoneModel());
            result.putOpt("osv", "Android " + DeviceUtil.getBuildVersion());
            result.putOpt("lang", Constant.language);
            result.putOpt("reg", LocalUtils.getCtyByLocale());
            result.putOpt("dpi", DeviceUtil.getHeightAndWidth(AppStart.mApp));
            result.putOpt("host", Constant.appkey);
            result.putOpt("utype", Constant.pubid);

            result.putOpt("template_install", 0);
            result.putOpt("template_follow", 1);

            // Each offer is serialized through JsonUtils.toJSON and then extended. A failure
            // inside the inner try still appends the partly filled entry, so list positions stay
            // aligned with offers.
            for (SelfAdData ad : offers) {
                JSONObject object = new JSONObject(JsonUtils.toJSON(ad));
                try {
                    String adIconUrl;
                    if (ImgLoader.getInstance().exists(ad.iconurl)) {
                        String fileName = ad.iconurl.substring(ad.iconurl.lastIndexOf("/") == -1 ? 0 : ad.iconurl.lastIndexOf("/") + 1);
                        String md5FileName = MD5Utils.GetMD5Code(fileName);
                        adIconUrl = "file:///" + Constant.publicResourceDir + md5FileName;
                    } else if (!TextUtils.isEmpty(ad.iconurl)) adIconUrl = ad.iconurl;
                    else adIconUrl = "file:///android_res/drawable/ew_placeholder.png";
                    object.putOpt("icon", adIconUrl);

                    // 完成任务后获得金币 or 下一步动作
                    if (SelfConstant.showCoins) {
                        // In coin mode the page receives the raw coins and the exchange rate.
                        // Otherwise "coins" carries the start-button text.
                        object.putOpt("coins", ad.coins);
                        object.putOpt("exchange", SelfConstant.exchange);
                    } else object.putOpt("coins", offerStart);
                } catch (JSONException jx) {
                    DLog.e(jx);
                }
                list.put(object);
            }
            result.putOpt("list", list);
        } catch (JSONException jx) {
            DLog.e(jx);
        }
        return result;
    }

    /**
     * Only the upper bound is checked, so an index past the end is ignored. The detail page it
     * loads reads its data from getTaskDetailData.
     */
    public void gotoTaskDetial(int position) {
        if (offers != null && offers.size() > position) {
            currentOffer = offers.get(position);
            webView.loadUrl(getTemplateUrl("taskdetail.htm"));
        }
    }

    public JSONObject getTaskDetailData() {
        JSONObject object = new JSONObject();

        // With no current offer, the result is an empty object and taskDetailShown stays
        // unchanged.
        if (currentOffer != null) {
            try {
                taskDetailShown = true;
                // res is set to icon here and before every action in this class.
                currentOffer.res = currentOffer.icon;

                String offerTipEarn = activity.getString(R.string.ew_offer_tip_earn);
                String offerTipNext = activity.getString(R.string.ew_offer_next);
                object.putOpt("showTaskTitle", 0);
                String coins = "";

                if (SelfConstant.showCoins) {
                    // The (int) cast truncates. Three coins at an exchange rate of 0.5 show as 1.
                    int localcoins = (int) (currentOffer.coins * SelfConstant.exchange);
                    object.putOpt("offerTipEarn", offerTipEarn + " " + localcoins);
                    coins = SelfConstant.currencyUnit;
                } else
                    object.putOpt("offerTipEarn", offerTipNext);

                object.putOpt("offerCoins", coins);

                String adIconUrl;
                if (ImgLoader.getInstance().exists(currentOffer.iconurl)) {
                    String fileName = currentOffer.iconurl.substring(currentOffer.iconurl.lastIndexOf("/") == -1 ? 0 : currentOffer.iconurl.lastIndexOf("/") + 1);
                    String md5FileName = MD5Utils.GetMD5Code(fileName);
                    adIconUrl = "file://" + Constant.publicResourceDir + md5FileName;
                } else if (!TextUtils.isEmpty(currentOffer.iconurl)) adIconUrl = currentOffer.iconurl;
                else adIconUrl = "file:///android_res/drawable/ew_placeholder.png";
                object.putOpt("icon", adIconUrl);
                // Offer-specific texts win when they are non-empty. Otherwise the general texts
                // are used.
                object.putOpt("ldesc", !TextUtils.isEmpty(currentOffer.offer_ldesc) ? currentOffer.offer_ldesc : currentOffer.ldesc);
                object.putOpt("sdesc", !TextUtils.isEmpty(currentOffer.offer_sdesc) ? currentOffer.offer_sdesc : currentOffer.sdesc);
                object.putOpt("title", !TextUtils.isEmpty(currentOffer.offer_title) ? currentOffer.offer_title : currentOffer.title);
            } catch (JSONException jx) {
                DLog.e(jx);
                // On failure the partial object is returned and no show event is recorded.
                return object;
            }

            try {
                // A show event is recorded every time detail data is built, including on page
                // reloads.
                DLog.d("adboost", "offer", null, "show==>" + currentOffer.pkgname);
                if (SelfConstant.hasDataAgent)
                    EventUtils.event("offer", null, "show", currentOffer);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return object;
    }

    @Override
    public void onDestroy() {
        try {
            String namespace = AppStart.mApp.getPackageName();
            // Mirrors the displayed broadcast, with the same uniqueId.
            Intent dismiss = new Intent(namespace + ".offer.dismissed:" + uniqueId);
            AppStart.mApp.sendBroadcast(dismiss);
        } catch (Exception e) {
            DLog.e(e);
        }


        try {
            DLog.d("adboost", "offer", null, "close");
            if (SelfConstant.hasDataAgent)
                EventUtils.event("offer", null, "close", null);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public void gotoOffer() {
        // Cleared before loading, so back on the wall exits instead of reloading.
        taskDetailShown = false;
        webView.loadUrl(getTemplateUrl("offerwall.htm"));
    }

    public void gotoMarketByOffer(int position) {
        if (offers != null && offers.size() > position) {
            // Acts at once without opening the detail page. currentOffer stays set afterwards.
            currentOffer = offers.get(position);
            currentOffer.res = currentOffer.icon;
            gotoFollow();
        }
    }

    public void gotoFollow() {
        if (currentOffer != null) {
            currentOffer.res = currentOffer.icon;
            try {
                // The click log and event run only if gotoAction returns without throwing.
                ActionUtils.gotoAction(activity, currentOffer, "offer");
                DLog.d("adboost", "offer", null, "click==>" + currentOffer.pkgname);
                if (SelfConstant.hasDataAgent)
                    EventUtils.event(getPlacementId(), null, "click", currentOffer);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    public void finish() {
        // The check avoids calling finish again on an activity that is already finishing.
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }
}
