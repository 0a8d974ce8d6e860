/*
 * Holds one own ad as parsed from the configuration and answers questions about its media. Each
 * call filters the images by type into a fresh list. The list is then picked from at random,
 * checked for a downloaded copy, or queued for caching through ImgLoader, using full URLs built by
 * Constant.getImageUrl. Videos are picked at random the same way. One static Random serves every
 * instance.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.ImgLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One own ad of the configuration's campaigns. Its field names are the JSON keys the offer-wall
 * page reads.
 */
public class SelfAdData implements Serializable, Cloneable {

    private static final Random random = new Random();

    public String name;
    public String title;
    public String sdesc;
    public String ldesc;
    public String offer_title;
    public String offer_sdesc;
    public String offer_ldesc;
    public String condition;
    public String pkgname;
    public String icon;
    public String iconurl;
    public String action;
    public String uri;
    public String weburl;
    public String tasktype;
    public String socialid;
    public String pageid;
    public String feature;
    public String pub_account;
    public String ad_pubid;
    public String res;
    public String page;
    public String adtype;
    /**
     * Boxed, so it can hold null once assigned; it starts at 0.
     */
    public Integer weight = 0;
    public int coins;
    public int duration;
    public int videoenable;
    public SelfMarketInfo market;
    public List<SelfImageInfo> img;
    public List<SelfVideoInfo> video;

    /** The full URL of an image of this ad. */
    public static String imageUrl(SelfImageInfo image) {
        return Constant.getImageUrl(image.imgurl);
    }

    /**
     * A null type matches every image, and a null img list gives an empty list instead of null.
     * For example, types l, p, l with type "l" give the two l images.
     */
    private List<SelfImageInfo> images(String type) {
        List<SelfImageInfo> found = new ArrayList<>();
        if (img != null) {
            for (SelfImageInfo image : img) {
                // Calling equals on type rather than on imgtype means an image with a null type is
                // skipped instead of throwing.
                if (type == null || type.equals(image.imgtype)) {
                    found.add(image);
                }
            }
        }
        return found;
    }

    private static <T> T pick(List<T> items) {
        // An empty list gives null, so getRandomImageByType returns null when no image has that
        // type.
        return items.isEmpty() ? null : items.get(random.nextInt(items.size()));
    }

    public SelfImageInfo getRandomImageByType(String type) {
        return pick(images(type));
    }

    public SelfImageInfo getRandomImage() {
        return pick(images(null));
    }

    public boolean hasImageByType(String type) {
        return !images(type).isEmpty();
    }

    /** Whether an image of this ad is already downloaded. */
    public boolean hasImageExists() {
        return hasImageExists(null);
    }

    /** Whether an image of this type is already downloaded; null means any type. */
    public boolean hasImageExists(String type) {
        for (SelfImageInfo image : images(type)) {
            // Images with an empty path are never looked up, and the first downloaded match ends
            // the loop.
            if (!TextUtils.isEmpty(image.imgurl) && ImgLoader.getInstance().exists(imageUrl(image))) {
                return true;
            }
        }
        return false;
    }

    /** Starts downloading this ad's images. */
    public void cacheImage() {
        for (SelfImageInfo image : images(null)) {
            if (!TextUtils.isEmpty(image.imgurl)) {
                // Images without a path are skipped and never queued.
                ImgLoader.getInstance().cacheImg(imageUrl(image));
            }
        }
    }

    public boolean hasVideo() {
        return video != null && !video.isEmpty();
    }

    public SelfVideoInfo getRandomVideo() {
        // A null list returns null here, and an empty list returns null through pick.
        return video == null ? null : pick(video);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: it shares img, video and market with the original, so changes to
        // those lists show in both.
        return super.clone();
    }
}
