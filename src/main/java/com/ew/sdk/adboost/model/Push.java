/*
 * Schedules and posts the app's own re-engagement notifications. loadPush fills the shared
 * instance from JSON: it picks localized texts, stores image entries and wipes the cached schedule
 * when the campaign id changes. hasPush checks a 3-minute throttle, an hour window and the
 * silenceTime schedule against timestamps in AppStart.cache. showPush starts caching an image and,
 * after a random delay, posts either a big-picture or a plain notification that opens the app's
 * launcher activity. The static imageUrl carries the chosen image from showPush to its delayed
 * task.
 */
package com.ew.sdk.adboost.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.NotifyUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Push {

    /**
     * Campaign id; when it differs from the cached last_push_id, loadPush resets the push record.
     */
    public int id;
    /**
     * Selects alerts in both send methods: 0 vibrate and sound, 1 vibrate only, 3 sound only,
     * anything else neither.
     */
    public int rule;
    public String localTime;
    /**
     * Comma-separated hour schedule read by hasPush: neighbouring values are ranges and the last
     * value is a repeat interval.
     */
    public String silenceTime;
    /**
     * "min-max" range in seconds, turned into a random wait by getDelaySeconds.
     */
    public String delay;
    public List<PushInfo> pushInfos;
    public List<ImgInfo> imgInfos;
    /**
     * Written by showPush and read by its delayed task at run time, so a second showPush before
     * the delay ends changes which image the first task looks up.
     */
    public static String imageUrl;

    /**
     * 通知栏小图标，每次随机选用其中之一
     */
    public static final int[] notifyIcons = {android.R.drawable.star_on, android.R.drawable.ic_input_add};

    public static final Push instance = new Push();

    public static Push getInstance() {
        return instance;
    }

    /**
     * One image entry from the "img" array; pickImageUrl filters entries by language.
     */
    public class ImgInfo {
        public String url; //图片url
        public String language;// 语言
        public String resolution;//分辨率
        public String type;
    }

    /**
     * One title and description pair chosen by loadPush from localized or plain keys.
     */
    public class PushInfo {
        public String title;
        public String desc;

        public PushInfo() {

        }
    }

    public static String getImageUrl() {
        return imageUrl;
    }

    public static void showNotification(Context context) {
        sendNotification(context);
    }

    /**
     * Uses the bitmap as the expanded picture of a big-picture notification.
     */
    public static void showNotification(Context context, Bitmap bitmap) {
        sendBigPicNotification(context, bitmap);
    }

    /**
     * Returns false within 3 minutes of the last recorded push, without a recorded app start, or
     * outside the localTime hour window; otherwise it scans silenceTime. Example "0,2,24": 30
     * minutes after start, slot 0 matches 0..2; at 5 hours, slot 1 matches 2..24; at 25 hours the
     * final slot matches because 25 >= 24, and after that it needs 24 hours since its own last
     * firing. A match writes the index and timestamps.
     */
    public boolean hasPush() {
        if (!SelfConstant.pushEnable) {
            DLog.d("push pushEnable return false");
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        int pushIndex = AppStart.cache.getInt("last_push_index", -1);
        long lastStartTime = AppStart.cache.getLong("last_app_start_time");
        long lastPushTime = AppStart.cache.getLong("last_push_time");
        long currentTimeMillis = System.currentTimeMillis();

        double minTime = 1.0 * (currentTimeMillis - lastStartTime) / (1000 * 60 * 60);
        DLog.d("push " + "lastStartTime==>" + lastStartTime + ",currentTime==>" + currentTimeMillis
                + ",minTime==>" + minTime + ",localtime==>" + localTime + ",silencetime==>" + silenceTime + ",pushIndex==>" + pushIndex);
        // A last_push_time of -1, as written by resetPushRecord, passes this throttle.
        if (System.currentTimeMillis() - 3 * 60 * 1000 < lastPushTime) {
            DLog.d("push less than 3 minutes");
            return false;
        }
        if (lastStartTime != -1) {
            if (TextUtils.isEmpty(localTime)) {
                DLog.d("push localtime is null");
                return false;
            }
            String[] localtime = localTime.split("-");
            if (localtime.length != 2) {
                return false;
            }

            // The hour window does not wrap midnight; the hour must satisfy start <= hour < end,
            // and a non-numeric part makes parseInt throw.
            int currentHours = cal.get(Calendar.HOUR_OF_DAY);

            int firstLocalHours = Integer.parseInt(localtime[0]);
            int secondLocalHours = Integer.parseInt(localtime[1]);


            DLog.d("push currentHours==>" + currentHours + ",firstLocalHours==>" + firstLocalHours + ",secondLocalHours==>" + secondLocalHours);

            if (currentHours < firstLocalHours || currentHours >= secondLocalHours) {
                DLog.d("push time ctrl");
                return false;
            }


            if (TextUtils.isEmpty(silenceTime)) {
                return false;
            }
            String[] strings = silenceTime.split(",");
            if (strings.length > 0) {
                // Same key as pushIndex, read again; ranges at or below it have already fired.
                int lastPush = AppStart.cache.getInt("last_push_index", -1);
                for (int j = 0; j < strings.length; j++) {
                    if (j == strings.length - 1) {
                        long lastPushTime2 = AppStart.cache.getLong("last_second_push_time");
                        // The final slot is measured from its own last firing only when that
                        // firing came after the current app start.
                        if (lastPushTime2 > 0 && lastPushTime2 > lastStartTime) {
                            minTime = 1.0 * (currentTimeMillis - lastPushTime2) / (1000 * 60 * 60);
                        }
                        int pushTime = Integer.parseInt(strings[j]);
                        DLog.d("push pushTime==>" + lastPushTime2 + ",minTime==>" + minTime + ",data1==>" + pushTime);
                        if (minTime >= pushTime) {
                            AppStart.cache.putInt("last_push_index", j);
                            AppStart.cache.putLong("last_push_time", System.currentTimeMillis());
                            AppStart.cache.putLong("last_second_push_time", System.currentTimeMillis());
                            DLog.d("push return true");
                            return true;
                        }
                    } else {
                        // Ranges are tried in order, and a range fires only when its index is
                        // above the last fired one.
                        if (j > lastPush) {
                            int data1 = Integer.parseInt(strings[j]);
                            int data2 = Integer.parseInt(strings[j + 1]);
                            DLog.d("push minTime==>" + minTime + ",data1==>" + data1 + ",data2==>" + data2);
                            // Both bounds are inclusive, so exactly 2 hours with "0,2,24" matches
                            // slot 0 if it is still eligible.
                            if (minTime >= data1 && minTime <= data2) {
                                AppStart.cache.putInt("last_push_index", j);
                                AppStart.cache.putLong("last_push_time", System.currentTimeMillis());
                                DLog.d("push return true");
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            DLog.d("push lastStartTime is null");
        }
        return false;
    }

    /**
     * 加载自有推送，json解析
     */
    public void loadPush(String data) {

        // Localized keys use the suffix "_" plus this language, e.g. "title_fr".
        String language = Constant.language;

        Push push = getInstance();

        try {
            JSONObject jo = new JSONObject(data);
            push.id = jo.optInt("id");
            int id = AppStart.cache.getInt("last_push_id");
            // A cached id of -1 counts as no earlier campaign; any other differing id restarts the
            // schedule from now.
            if (id != -1 && id != push.id) {
                resetPushRecord();
            }
            AppStart.cache.putInt("last_push_id", push.id);

            push.rule = jo.optInt("rule");
            push.localTime = jo.optString("localtime");
            push.silenceTime = jo.optString("silencetime");
            push.delay = jo.optString("delay");

            // info
            JSONArray jsonInfo = jo.optJSONArray("info");
            // img
            JSONArray jsonImg = jo.optJSONArray("img");

            // A missing or empty "info" or "img" array leaves the previous list unchanged.
            if (jsonInfo != null && jsonInfo.length() > 0) {
                List<PushInfo> infoList = new ArrayList<>();
                for (int i = 0; i < jsonInfo.length(); i++) {
                    JSONObject jo_pi = jsonInfo.getJSONObject(i);
                    PushInfo pi = new PushInfo();
                    // Both localized keys are preferred; otherwise both plain keys are used, and
                    // an entry with neither complete pair is skipped.
                    if (jo_pi.has("title_" + language) && jo_pi.has("desc_" + language)) {
                        pi.title = jo_pi.optString("title_" + language);
                        pi.desc = jo_pi.optString("desc_" + language);
                    } else if (jo_pi.has("title") && jo_pi.has("desc")) {
                        pi.title = jo_pi.optString("title");
                        pi.desc = jo_pi.optString("desc");
                    }else{
                        continue;
                    }
                    infoList.add(pi);
                }
                pushInfos = infoList;
            }

            // image
            if (jsonImg != null && jsonImg.length() > 0) {
                List<ImgInfo> imgList = new ArrayList<>();
                for (int i = 0; i < jsonImg.length(); i++) {
                    // image
                    JSONObject jo_pi = jsonImg.getJSONObject(i);
                    ImgInfo ii = new ImgInfo();
                    ii.url = jo_pi.optString("imgurl");
                    ii.language = jo_pi.optString("language");
                    ii.resolution = jo_pi.optString("resolution");
                    ii.type = jo_pi.optString("type");
                    imgList.add(ii);
                }
                imgInfos = imgList;
            }
        } catch (Exception e) {
            // A parse error is printed, and fields assigned before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Collects URLs whose language equals Constant.language, falls back to entries tagged "en",
     * and returns one at random, or null when nothing matches.
     */
    private String pickImageUrl() {

        if (imgInfos == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (ImgInfo ii : imgInfos) {
            if (!TextUtils.isEmpty(Constant.language) && Constant.language.equals(ii.language)) {
                urls.add(ii.url);
            }
        }

        if (urls.size() == 0) {
            for (ImgInfo ii : imgInfos) {
                if ("en".equals(ii.language)) {
                    urls.add(ii.url);
                }
            }
        }
        if (urls.size() > 0) {
            Random random = new Random();
            return urls.get(random.nextInt(urls.size()));
        }
        return null;
    }

    /**
     * Does nothing if the package has no launcher intent or no push info is loaded.
     */
    public static void sendNotification(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtra("push_intent_click", true);
        intent.putExtra("push_time", System.currentTimeMillis());
        // The extras let the launched activity recognise a tap on this notification; SINGLE_TOP
        // reuses an instance already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // With a fixed request code and flags 0, an existing matching PendingIntent is returned as
        // it is, with its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                100,
                intent,
                0);

        PushInfo pushInfo = Push.getInstance().randomPushInfo();
        if (pushInfo == null) {
            DLog.d("push action pushInfo is null");
            return;
        }
        // The small icon is picked at random from notifyIcons each time.
        int icon = notifyIcons[new Random().nextInt(notifyIcons.length)];
        String title = pushInfo.title;
        String desc = pushInfo.desc;

        boolean hasVibrate;
        boolean hasSound;
        boolean hasLight = false;

        int actiontype = Push.getInstance().rule;
        switch (actiontype) {
            case 0:
                hasVibrate = true;
                hasSound = true;
                break;
            case 1:
                hasVibrate = true;
                hasSound = false;
                break;
            case 3:
                hasVibrate = false;
                hasSound = true;
                break;
            case 2:
            default: {
                hasVibrate = false;
                hasSound = false;
                break;
            }
        }

        NotifyUtil helper = new NotifyUtil(context);
        // The large icon comes from getNotifyIcon, and the push is then counted through
        // EventUtils.eventPush(1).
        helper.sendMessage(pendingIntent, icon, getNotifyIcon(context), "", title, desc, hasVibrate, hasSound, hasLight);
        DLog.d("pushEvent:" + 11111111 + " ");
        EventUtils.eventPush(1);
    }

    /**
     * Same flow as sendNotification, but posts the given bitmap through the big-picture style.
     */
    public static void sendBigPicNotification(Context context, Bitmap bitmap) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtra("push_intent_click", true);
        intent.putExtra("push_time", System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                100,
                intent,
                0);

        PushInfo pushInfo = Push.getInstance().randomPushInfo();
        if (pushInfo == null) {
            DLog.d("push action pushInfo is null");
            return;
        }
        int icon = notifyIcons[new Random().nextInt(notifyIcons.length)];
        String title = pushInfo.title;
        String desc = pushInfo.desc;

        boolean hasVibrate;
        boolean hasSound;
        boolean hasLight = false;

        int actiontype = Push.getInstance().rule;
        switch (actiontype) {
            case 0:
                hasVibrate = true;
                hasSound = true;
                break;
            case 1:
                hasVibrate = true;
                hasSound = false;
                break;
            case 3:
                hasVibrate = false;
                hasSound = true;
                break;
            case 2:
            default: {
                hasVibrate = false;
                hasSound = false;
                break;
            }
        }

        NotifyUtil helper = new NotifyUtil(context);
        helper.sendMessageBigPic(pendingIntent, icon, getNotifyIcon(context),bitmap, "", title, desc, hasVibrate, hasSound, hasLight);
        DLog.d("pushEvent:" + 11111111 + " ");
        EventUtils.eventPush(1);
    }

    /**
     * 获得通知栏图标
     */
    public static Bitmap getNotifyIcon(Context context) {
        // A cached bitmap for Constant.icon is preferred; otherwise the app's own launcher icon is
        // used.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(Constant.icon)) {
            bitmap = ImgLoader.getInstance().getCache(Constant.icon);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // 默认图标
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable icon = pm.getApplicationIcon(ai);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Any other icon (adaptive, vector) is drawn into a bitmap of its own size.
        bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Uniform random choice; null when no info was loaded.
     */
    private PushInfo randomPushInfo() {

        if (pushInfos != null && pushInfos.size() > 0) {
            Random random = new Random();
            int index = random.nextInt(pushInfos.size());
            return pushInfos.get(index);
        }
        return null;
    }

    /**
     * Resolves the picked image path against the current domain and starts caching it, so the
     * big-picture style is used only if the download finishes before the delay ends.
     */
    public static void showPush(final Context context) {
        imageUrl = Push.getInstance().pickImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = Constant.getUrlResource(Constant.currentDomain, imageUrl);
            ImgLoader.getInstance().cacheImg(imageUrl);
        }
        // 延迟后展示，有缓存的大图时使用大图样式
        BaseAgent.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looks up the cache when the delay ends, not when the task was scheduled.
                Bitmap bitmap = ImgLoader.getInstance().getCache(Push.getImageUrl());
                if (bitmap != null) {
                    DLog.d("push action show image");
                    Push.showNotification(context, bitmap);
                } else {
                    DLog.d("push action show");
                    Push.showNotification(context);
                }
            }
        }, getInstance().getDelaySeconds() * 1000);
    }

    /**
     * Parses "start-end" into a random whole number of seconds in [start, end); e.g. "10-20" gives
     * 10..19. Without a valid pair the result is 15..19.
     */
    private int getDelaySeconds() {
        int wth = 5;
        int start = 15;
        if (!TextUtils.isEmpty(delay)) {
            String[] delays = delay.split("-");
            if (delays.length == 2) {
                start= Integer.parseInt(delays[0]);
                int end = Integer.parseInt(delays[1]);
                wth = end - start;
            }
        }

        // A negative start or a reversed range reverts to the 15..19 default.
        if (start < 0 || wth < 0) {
            start  =  15;
            wth = 5;
        }
        // a zero-width range means a fixed delay
        return (wth > 0 ? new Random().nextInt(wth) : 0)+start;
    }

    /**
     * Starts a new campaign's schedule from now: the index becomes -1, so the first range is
     * eligible, and the -1 timestamps pass the 3-minute throttle.
     */
    private void resetPushRecord() {
        AppStart.cache.putLong("last_app_start_time", System.currentTimeMillis());
        AppStart.cache.putInt("last_push_index", -1);
        AppStart.cache.putLong("last_push_time", -1);
        AppStart.cache.putLong("last_second_push_time", -1);
    }
}
