/*
 * Wraps one self-run ad entry for native display. The getters read fields from adData, and
 * getImageUrl picks a random "l" image and stores it in imageInfo. adClick then records that image
 * as the clicked resource, runs the ad action and logs a click event. setSelfAdData must be called
 * first: most getters return null without it, but getCoins reads adData directly.
 */
package com.ew.sdk.adboost.model;

import android.content.Context;
import android.widget.ImageView;

import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Desc: 自有原生广告数据类
 */
public class NativeAdData {
    /**
     * 广告数据
     */
    public SelfAdData adData;

    /**
     * 广告类型
     */
    public String adType;

    /**
     * 图片实体类
     */
    public SelfImageInfo imageInfo;


    /**
     * adType later decides which click event adClick sends.
     */
    public void setSelfAdData(SelfAdData adData, String adType) {
        this.adData = adData;
        this.adType = adType;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        if (adData != null) {
            return adData.title;
        }
        return null;
    }

    /**
     * 获取短描述
     */
    public String getSDesc() {
        if (adData != null) {
            return adData.sdesc;
        }
        return null;
    }

    /**
     * 长描述
     */
    public String getLDesc() {
        if (adData != null) {
            return adData.ldesc;
        }
        return null;
    }

    /**
     * 获取奖励
     */
    public float getCoins() {
        // The reward is scaled by SelfConstant.exchange. adData must already be set, since there
        // is no null check here.
        return adData.coins * SelfConstant.exchange;
    }

    /**
     * 获取icon地址
     */
    public String getIconUrl() {
        if (adData != null) {
            return adData.iconurl;
        }
        return null;
    }

    /**
     * 获取大图地址
     */
    public String getImageUrl() {
        // Each call draws again, so repeated calls may return different URLs. The last draw is the
        // one adClick reports.
        return resolveImageUrl("l");
    }

    /**
     * 解析获取多媒体资源
     */
    private String resolveImageUrl(String imgType) {
        imageInfo = pickImageOfType(imgType);
        if (imageInfo != null) {
            // The image path is resolved against Constant.currentDomain.
            return Constant.getUrlResource(Constant.currentDomain, imageInfo.imgurl);
        }
        return null;
    }

    /**
     * 点击广告
     */
    public void adClick(Context context) {
        if (adData == null) return;
        // res is overwritten only when getImageUrl found an image, which also replaces any URL set
        // by loadImage.
        if (imageInfo != null) {
            adData.res = imageInfo.imgurl;
        }
        try {
            ActionUtils.gotoAction(context, adData, "native");
            // Events are sent only when a data agent is present and adType is "selfnative" or
            // "native". Exceptions from the action or the event are logged.
            if (SelfConstant.hasDataAgent) {
                if ("selfnative".equals(adType)) {
                    EventUtils.event("selfnative", null, "click", adData);
                } else if ("native".equals(adType)) {
                    EventUtils.event("native", null, "click", adData);
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 根据图片类型随机选取相应的数据
     */
    private SelfImageInfo pickImageOfType(String imgType) {
        if (adData == null) return null;
        List<SelfImageInfo> prevImgs = new ArrayList<>();
        if (adData.img != null && adData.img.size() > 0) {
            for (SelfImageInfo imageInfo : adData.img) {
                if (imgType.equals(imageInfo.imgtype)) {
                    prevImgs.add(imageInfo);
                }
            }
        }

        if (prevImgs.size() > 0) {
            // Picks uniformly among images of the requested type, or gives null when there are
            // none.
            return prevImgs.get(new Random().nextInt(prevImgs.size()));
        }
        return null;
    }

    /**
     * 加载图片
     */
    public void loadImage(ImageView imageView, String url) {
        // The loaded URL is recorded as res so a later click can report it, unless an imageInfo
        // from getImageUrl replaces it.
        if (adData != null)
            adData.res = url;
        ImgLoader.getInstance().loadImg(url, imageView);
    }
}
