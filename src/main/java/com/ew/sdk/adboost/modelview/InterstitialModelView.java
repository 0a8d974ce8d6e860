/*
 * Drives an ad screen inside a host activity, whose lifecycle callbacks are forwarded to it. It
 * shows either an exit prompt (page "exit") or an interstitial built from a SelfAdData, and on
 * non-home pages it can also lay a YouTube video over the window. onCreate must run first: it
 * stores the activity, reads the intent extras, restores any saved ad, then takes the exit path or
 * the interstitial path, and every later method relies on the activity and ad data it left in
 * fields. The interstitial path picks a layout from screen orientation, available image types and
 * remote config, then scales the image to the screen and reveals a close button after a delay.
 * User actions end in onAdClick, closeAd or the "more" list, and several steps report to the app
 * through broadcasts named by package name, an event suffix and the caller's unique_id extra.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.ExitAd;
import com.ew.sdk.adboost.MoreAd;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.model.SelfVideoInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.adboost.view.YoutubePlayerView;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.SystemUtils;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * One instance serves one activity; its fields carry views and state between lifecycle calls and
 * the runnables posted to BaseAgent.HANDLER.
 */
public class InterstitialModelView implements BaseModelView {
    /**
     * Intent extra key, read only in showExitAd, as a boolean that decides whether the exit screen
     * tries to fetch and show an ad at all; when false the no-ad exit layout is used.
     */
    public static final String SHOW_AD = "show_ad";
    /**
     * Intent extra key for a serialized SelfAdData that is read only when the boolean "icon_show"
     * extra is true; showInterstitialAd then uses it instead of fetching new data.
     */
    public static final String ICON_DATA = "icon_data";
    private Activity activity;
    private SelfAdData adData;
    private SelfAdData iconData;
    private ImageView closeButton;
    private FrameLayout adLayout;
    private View moreBtn, noBtn;
    private TextView yesBtn;
    private long startTime;
    private String page;
    private boolean iconShow;
    private ConditionStyle conditionStyle;
    private String uniqueId;
    /**
     * 1 puts the close button on the left and 2 on the right; it is only consulted when a
     * conditionStyle was found, so home-page ads always get a right-side close button.
     */
    private int closePosition = 1;
    private SelfImageInfo landscapeImage, portraitImage, randomImage;
    /**
     * Reported with every log, event and action; showInterstitialAd switches it to
     * "interstitial_video" once a video is chosen, so the later close and click reports carry the
     * video placement.
     */
    private String placement = "interstitial";
    private SelfVideoInfo videoInfo;
    private YoutubePlayerView youtubePlayer;
    private RelativeLayout videoLayout;
    private ImageView videoCloseBtn;
    private ImageView replayBtn;
    /**
     * Set by the player's onReady callback and read by videoTimeout; nothing shown here resets it
     * to false, so once a player has been ready, later replays are not timed out.
     */
    private boolean videoReady = false;
    /**
     * True while the video overlay is meant to be up; onBackPressed and onResume check it to
     * decide whether back hides the video and whether resume restarts playback.
     */
    private boolean videoStarted = false;
    /**
     * Non-null once the debug tap target has been attached, so onResume adds the overlay to the
     * decor view only on the first resume.
     */
    private FrameLayout clickOverlay;

    @Override
    public String getPlacementId() {
        return placement;
    }

    @Override
    public boolean onBackPressed() {
        // While a video is up on a non-exit page, back only removes the video and leaves the ad
        // open. Otherwise it finishes the activity through closeAd. The method returns false in
        // every case.
        if (!"exit".equals(page) && videoStarted) {
            videoStarted = false;
            hideVideo();
        } else {
            closeAd();
        }
        return false;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        {// Override xdpi based on the screen width
            this.activity = activity;
            Point size = new Point();
            this.activity.getWindowManager().getDefaultDisplay().getSize(size);
            DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
            // size.x / 360 is integer division, so the ratio is truncated before scaling. For
            // example, a width of 1080 gives 3 * 72 = 216.0, while a width of 1000 gives 2 * 72 =
            // 144.0. The value written is the shared DisplayMetrics object of the activity's
            // resources.
            dm.xdpi = size.x / 360 * 72.0f;
        }
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            // uniqueId may be null when the extra is absent; StringBuilder then appends the text
            // "null" to every broadcast action built from it.
            uniqueId = intent.getStringExtra("unique_id");
            page = intent.getStringExtra("page");
            iconShow = intent.getBooleanExtra("icon_show", false);
            if (iconShow) {
                iconData = (SelfAdData) intent.getSerializableExtra(ICON_DATA);
            }
        }

        // A saved ad takes precedence: both show paths only fetch new data while adData is still
        // null, so a recreated activity keeps showing the same ad.
        if (savedInstanceState != null) {
            SelfAdData saveData = (SelfAdData) savedInstanceState.getSerializable("save_data");
            if (saveData != null) {
                adData = saveData;
            }
        }
        if ("exit".equals(page)) {
            showExitAd();
        } else {
            showInterstitialAd();
        }
        // Runs after either show path has had its chance to fill adData; with no ad, no show event
        // is sent.
        if (adData != null) {
            DLog.d("adboost", getPlacementId(), page, "show==>" + adData.pkgname);
            if (SelfConstant.hasDataAgent) {
                EventUtils.event(getPlacementId(), page, "show", adData);
            }
        }
    }

    @Override
    public void onResume() {
        // Home-page ads auto-close 8 s after the latest resume. The isFinishing check keeps this
        // from finishing twice when the user has already closed the ad.
        if ("home".equals(page)) {
            BaseAgent.HANDLER.removeCallbacks(autoClose);
            BaseAgent.HANDLER.postDelayed(autoClose, 8000);
        } else if (videoStarted) {
            if (youtubePlayer != null) {
                youtubePlayer.play();
            }
        }
        // Adds a transparent full-window FrameLayout to the decor view holding a 15 dp view pinned
        // to the bottom-right corner. That small view is the only one given a click listener.
        if (activity != null && clickOverlay == null) {
            ViewGroup v = (ViewGroup) activity.getWindow().getDecorView();
            int size = DeviceUtil.dip2px(activity, 15);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            View child = new View(activity);
            // Tapping the bottom-right corner 10 times in quick succession shows a debug info dialog
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace from the starting clickCount of 1. The first tap finds lastClickTime
                    // at 0, records the time and raises the count to 2. Each later tap within 1000
                    // ms of the previous one raises it again, so the ninth tap reaches 10 and the
                    // tenth tap shows the dialog. After the dialog the counter falls through to
                    // the reset below.
                    if (clickCount >= 10) {
                        String serial = Build.SERIAL;
                        // A missing serial falls back to a fresh random UUID, so in that case the
                        // testid differs on every dialog. With a serial, nameUUIDFromBytes always
                        // yields the same name-based UUID for the same serial bytes.
                        String serialId = serial == null ? UUID.randomUUID().toString() : serial;
                        UUID uuid = UUID.nameUUIDFromBytes(serialId.getBytes());

                        String ANT_BUILD = SystemUtils.getMetaDataInApp("ant_build");
                        StringBuilder builder = new StringBuilder();
                        builder.append("appkey:").append(Constant.appkey).append("\n")
                                .append("testid:").append(uuid).append("\n")
                                .append("vcode:").append(SystemUtils.getVersionCode()).append("\n")
                                .append("scode:").append(3975).append("\n")
                                .append("build:").append(ANT_BUILD).append("\n")
                                .append("debug:").append(DLog.isDebug());
                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        dialog1.setMessage(builder.toString());
                        dialog1.setCancelable(true);
                        dialog1.create().show();
                    } else {
                        long now = System.currentTimeMillis();
                        // A gap of 1000 ms or more falls through to the reset without counting the
                        // tap, so the next quick tap starts a new run from 1.
                        if (lastClickTime <= 0 || now - lastClickTime < 1000) {
                            lastClickTime = now;
                            clickCount++;
                            return;
                        }
                    }
                    lastClickTime = 0;
                    clickCount = 1;
                }
            });
            clickOverlay = new FrameLayout(activity);
            clickOverlay.addView(child, params);
            ViewGroup.LayoutParams fParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            v.addView(clickOverlay, fParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null ad is saved; onCreate reads it back under the same "save_data" key.
        if (adData != null) {
            outState.putSerializable("save_data", adData);
        }
    }

    @Override
    public void onDestroy() {
        // The exit screen only clears the hasShowExit flag that showExitAd set. Other pages log
        // the close and broadcast "<package>.interstitial.dismissed:<uniqueId>" when the
        // application object is available.
        if ("exit".equals(page)) {
            ExitAd.getInstance().hasShowExit = false;
        } else {
            if (adData != null) {
                DLog.d("adboost", getPlacementId(), page, "close==>" + adData.pkgname);
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event(getPlacementId(), page, "close", adData);
                }
            } else {
                DLog.d("adboost", getPlacementId(), page, "close");
            }
            Application app = AppStart.mApp;
            if (null != app) {
                StringBuilder builder = new StringBuilder();
                builder.append(app.getPackageName()).append(".interstitial.dismissed").append(":").append(uniqueId);
                Intent no = new Intent(builder.toString());
                AppStart.mApp.sendBroadcast(no);
            }
        }
    }

    /**
     * Chooses between ad and no-ad exit layouts and wires the buttons that exist in the chosen
     * layout. Each findViewById result is null-checked except the title and text views, which the
     * sizing step needs. The show flag ends true only when SHOW_AD was set, data exists, and that
     * data yields a random image.
     */
    private void showExitAd() {
        boolean current = false;
        if (activity == null) {
            return;
        }
        if (activity.getIntent() != null) {
            current = activity.getIntent().getBooleanExtra(SHOW_AD, false);
        }
        boolean show = false;
        // Fetches fresh data only when nothing was restored from saved state.
        if (current && adData == null) {
            adData = DataAdapter.getNextSelfAdData(getPlacementId());
        }
        if (current && adData != null) {
            randomImage = adData.getRandomImage();
            if (randomImage != null) {
                show = true;
                // A portrait image on a landscape screen gets its own layout; every other
                // combination uses the standard exit layout.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && "p".equals(randomImage.imgtype)) {
                    activity.setContentView(R.layout.ew_exit_l_p_1);
                } else {
                    activity.setContentView(R.layout.ew_exit_1);
                }
            }
        }
        if (!show) {
            activity.setContentView(R.layout.ew_exit_noad_1);
        }
        ImageView adImageView = activity.findViewById(R.id.ew_adImageView);
        TextView contextTextView = activity.findViewById(R.id.ew_exitContentTextView);
        noBtn = activity.findViewById(R.id.ew_noBtn);
        moreBtn = activity.findViewById(R.id.ew_moreBtn);
        yesBtn = activity.findViewById(R.id.ew_yesBtn);
        if (noBtn != null) {
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the "no" choice as "<package>.interstitial.no.clicked:<uniqueId>"
                    // before finishing; the log line names the package only when an ad was loaded.
                    if ("exit".equals(page)) {
                        if (AppStart.mApp != null) {
                            if (adData != null) {
                                DLog.d("adboost", getPlacementId(), page, "click no==>" + adData.pkgname);
                            } else {
                                DLog.d("adboost", getPlacementId(), page, "click no");
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append(AppStart.mApp.getPackageName()).append(".interstitial.no.clicked").append(":").append(uniqueId);
                            Intent no = new Intent(builder.toString());
                            AppStart.mApp.sendBroadcast(no);
                        }
                    }
                    closeAd();
                }
            });
        }
        if (moreBtn != null) {
            // The button is made visible first and then hidden again when MoreAd has nothing to
            // show, so its final state always follows hasMore.
            moreBtn.setVisibility(View.VISIBLE);
            if (MoreAd.getInstance().hasMore()) {
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreAd();
                    }
                });
            } else {
                moreBtn.setVisibility(View.GONE);
            }
        }

        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The "yes" button on the exit screen broadcasts
                        // "<package>.interstitial.exit.clicked:<uniqueId>" and finishes this
                        // activity; any exception is logged instead of propagating out of the
                        // click handler.
                        if ("exit".equals(page)) {
                            if (adData != null) {
                                DLog.d("adboost", getPlacementId(), page, "click exit==>" + adData.pkgname);
                            } else {
                                DLog.d("adboost", getPlacementId(), page, "click exit");
                            }
                            if (null != AppStart.mApp) {
                                String pkgName = AppStart.mApp.getPackageName();
                                StringBuilder builder = new StringBuilder();
                                builder.append(pkgName).append(".interstitial.exit.clicked").append(":").append(uniqueId);
                                Intent yes = new Intent(builder.toString());
                                AppStart.mApp.sendBroadcast(yes);
                            }
                        }
                        closeAd();
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            });
        }
        if (show) {
            if (randomImage != null) {
                if (adImageView != null) {
                    // These are the reference sizes assumed for each image type: "l" 1024x500, "p"
                    // 480x854, "s" 500x500. They are used only for their aspect ratio and as the
                    // base that scale multiplies.
                    float defW = 0;
                    float defH = 0;
                    if (randomImage.imgtype.equals("l")) {
                        defW = 1024f;
                        defH = 500f;
                    } else if (randomImage.imgtype.equals("p")) {
                        defW = 480f;
                        defH = 854f;
                    } else if (randomImage.imgtype.equals("s")) {
                        defW = 500f;
                        defH = 500f;
                    }
                    if (adData != null) {
                        // res is overwritten with the chosen image's url, so any later report that
                        // carries adData carries this url.
                        adData.res = randomImage.imgurl;
                        String url = Constant.getUrlResource( Constant.currentDomain, randomImage.imgurl );
                        ImgLoader.getInstance().loadImg(url, adImageView);
                    }
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClick();
                        }
                    });
                    ViewGroup titleLayout = activity.findViewById(R.id.ew_exitLayout);
                    // must call measure!
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    // measure with UNSPECIFIED gives the views their natural size before any
                    // layout pass; getMeasuredHeight would read 0 on views that have not been
                    // measured yet.
                    titleLayout.measure(w, h);

                    contextTextView.setText(R.string.ew_exit_tip_text);
                    // must call measure!
                    contextTextView.measure(w, h);
                    int contextHeight = contextTextView.getMeasuredHeight();
                    int titleHeight = titleLayout.getMeasuredHeight();
                    int width = (int) (DeviceUtil.getWidthPixels(activity) * 0.9f);
                    // The box is 90% of screen width by 90% of the height left after the title and
                    // text. For example, on 1080x1920 with a 200 px title and 100 px text, the box
                    // is 972 by (1920 - 300) * 0.9 = 1458.
                    int height = (int) ((DeviceUtil.getHeightPixels(activity) - titleHeight - contextHeight)*0.9);

                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && "p".equals(randomImage.imgtype)) {
                        // A portrait image in the landscape layout ignores the title and text
                        // heights and may use 90% of the full screen height.
                        height = (int) (DeviceUtil.getHeightPixels(activity) * 0.9f);
                    }

                    float srcRatio = (defW * 1.0f) / defH;
                    float dstRatio = (width * 1.0f) / (height * 1.0f);
                    float scale = 1.0f;
                    // A source narrower than the box is limited by height, otherwise by width.
                    // Continuing the example with an "l" image: 1024/500 = 2.048 exceeds 972/1458
                    // = 0.667, so scale is 972/1024 and the view becomes 972x474.
                    if (srcRatio < dstRatio) {
                        scale = (height * 1.0f) / defH;
                    } else {
                        scale = (width * 1.0f) / defW;
                    }
                    ViewGroup.LayoutParams params = adImageView.getLayoutParams();
                    params.width = (int) (defW * scale);
                    params.height = (int) (defH * scale);
                }
            }
        }
        // Set even when the no-ad layout was shown; onDestroy clears it on the exit page.
        ExitAd.getInstance().hasShowExit = true;
    }

    private void showInterstitialAd() {
        // The order of sources is saved state first, then icon data when icon_show is set, then
        // the next ad from DataAdapter. That last choice can be replaced by push data once, on the
        // home page only, because the flag is cleared on first use.
        if (adData == null) {// keep data restored from the saved state
            if (iconShow && iconData != null) {
                adData = iconData;
            } else {
                adData = DataAdapter.getNextSelfAdData(getPlacementId());
                if (SelfConstant.hasPushInterstitial) {
                    if ("home".equals(page)) {
                        SelfConstant.hasPushInterstitial = false;
                        SelfAdData pushData = DataAdapter.getPushSelfAdData();
                        if (pushData != null) {
                            adData = pushData;
                        }
                    }
                }
            }
        }
        startTime = System.currentTimeMillis();
        // The layout must exist before showVideo, because the video is added on top of it in the
        // decor view and the delayed close-button runnable attaches replayBtn to adLayout.
        initInterstitialView();
        if (!"home".equals(page) && adData != null && adData.hasVideo()) {
            videoInfo = adData.getRandomVideo();
            if (videoInfo != null) {
                placement = "interstitial_video";
                // Appends the video url to whatever image url initInterstitialView left in res.
                // For example, "a.jpg" becomes "a.jpg,<videourl>".
                adData.res = adData.res + "," + videoInfo.videourl;
                showVideo();
            }
        }
        try {
            if (adData != null) {
                DLog.d("adboost", getPlacementId(), page, "show==>" + adData.pkgname);
            } else {
                DLog.d("adboost", getPlacementId(), page, "show");
            }
            if (null != AppStart.mApp) {
                String pkgName = AppStart.mApp.getPackageName();
                StringBuilder builder = new StringBuilder();
                // Announces the display as "<package>.interstitial.displayed:<uniqueId>"; it is
                // sent whether or not any ad data was found.
                builder.append(pkgName).append(".interstitial.displayed").append(":").append(uniqueId);
                Intent displayed = new Intent(builder.toString());
                AppStart.mApp.sendBroadcast(displayed);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Builds a full-window black video layer, attaches it to the decor view and starts a YouTube
     * player on the chosen video. It also schedules the video close button at 5 s and a readiness
     * timeout at 10 s. Replay calls this method again, which inflates a fresh layer and restarts
     * both timers.
     */
    private void showVideo() {
        final int no_view = R.layout.ew_video;
        replayBtn = new ImageView(activity);
        replayBtn.setImageResource(R.drawable.ew_button_replay);
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the rebuild until after the click has been dispatched, and the
                // close button is shown at once on replay instead of after the 5 s delay.
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showVideo();
                        if (videoCloseBtn != null) {
                            videoCloseBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returning here leaves videoStarted false, so back and resume act as if no video exists.
        if (inflater == null) {
            return;
        }
        videoLayout = (RelativeLayout) inflater.inflate(no_view, null);
        videoLayout.setBackgroundColor(Color.BLACK);
        youtubePlayer = videoLayout.findViewById(R.id.ew_youtubePlayerView);
        youtubePlayer.setBackgroundColor(Color.BLACK);
        videoCloseBtn = videoLayout.findViewById(R.id.ew_closeBtn);
        videoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideo();
            }
        });
        // Without a listener here, taps on the video area that the layer does not consume could
        // reach the ad layout beneath, whose click listener calls onAdClick.
        videoLayout.findViewById(R.id.ew_clickView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the video area
            }
        });
        final Window window = activity.getWindow();
        final ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(videoLayout);

        WebSettings webSettings = youtubePlayer.getSettings();
        // The player is a WebView-based view, so JavaScript and DOM storage are turned on before
        // initialize loads the player page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String videoId = YoutubePlayerView.parseIDfromVideoUrl(videoInfo.videourl);
        youtubePlayer.initialize(videoId, new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onReady() {
                // Marks readiness so videoTimeout will not remove the video, then posts play to
                // the handler instead of calling it from inside the callback.
                videoReady = true;
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (youtubePlayer != null) {
                            youtubePlayer.play();
                        }
                    }
                });
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE state) {
                // Only the ENDED state is handled; the overlay is then torn down on the handler,
                // leaving the interstitial underneath visible.
                if (YoutubePlayerView.STATE.ENDED == state) {
                    BaseAgent.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            hideVideo();
                        }
                    });
                }
            }
        }, null);
        BaseAgent.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Players cannot close the video during its first 5 seconds, except with the back
                // key.
                videoCloseBtn.setVisibility(View.VISIBLE);
            }
        }, 5000);
        // If the player has not reported ready within 10 s the video is dropped; hideVideo cancels
        // this timeout when the video goes away earlier.
        BaseAgent.HANDLER.postDelayed(videoTimeout, 10000);
        videoStarted = true;
    }

    /**
     * Can be called when no video was shown: with both views null it only clears videoStarted and
     * removes any pending timeout. The player and layer are nulled, so a second call does nothing
     * more.
     */
    private void hideVideo() {
        videoStarted = false;
        try {
            if (youtubePlayer != null) {
                youtubePlayer.pause();
                youtubePlayer.stop();
                youtubePlayer = null;
            }
            BaseAgent.HANDLER.removeCallbacks(videoTimeout);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
                videoLayout.removeAllViews();
                videoLayout = null;
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Kept as a final field so the same instance can be removed and re-posted by onResume; the
     * isFinishing check skips closeAd when the activity is already closing.
     */
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            try {
                if (activity != null && !activity.isFinishing()) {
                    closeAd();
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    };

    /**
     * Hides the video only if the player never became ready; a ready player keeps playing.
     */
    private final Runnable videoTimeout = new Runnable() {
        @Override
        public void run() {
            if (!videoReady) {
                hideVideo();
            }
        }
    };

    /**
     * Picks the content layout from page, orientation, available image types and config, then
     * wires images, texts, buttons and the delayed close button. When no layout matches, adRes
     * stays -1 and the no-image layout is used. conditionStyle is reset first and only set for
     * non-home pages, so close delay and close position rules apply only there.
     */
    private void initInterstitialView() {
        int adRes = -1;
        conditionStyle = null;
        if (adData != null) {
            landscapeImage = adData.getRandomImageByType("l");
            portraitImage = adData.getRandomImageByType("p");
        }
        Random random = new Random();
        int orientation = DeviceUtil.getOrientation(activity);
        if ("home".equals(page)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (landscapeImage != null) {
                    int style = AdConfig.getInstance().launcher_style;
                    // launcher_style 1 picks either layout at random, 2 always picks _2, and 3
                    // always picks _1. Any other value also picks at random, because the ||
                    // operator only draws a random number when style is not 3.
                    if (style == 1) {
                        boolean flag = random.nextInt(2) == 0;
                        adRes = flag ? R.layout.ew_interstitial_l_i_1 : R.layout.ew_interstitial_l_i_2;
                    } else if (style == 2) {
                        adRes = R.layout.ew_interstitial_l_i_2;
                    } else if (style == 3 || random.nextInt(2) == 0) {
                        adRes = R.layout.ew_interstitial_l_i_1;
                    } else {
                        adRes = R.layout.ew_interstitial_l_i_2;
                    }
                } else if (portraitImage != null) {
                    // The opposite-orientation image is used on the home page only when
                    // launcher_style is 0; for other styles no image layout is chosen.
                    if (AdConfig.getInstance().launcher_style == 0) {
                        adRes = R.layout.ew_interstitial_l_i_3;
                    }
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitImage != null) {
                    int style = AdConfig.getInstance().launcher_style;
                    if (style == 1) {
                        boolean flag = random.nextInt(2) == 0;
                        adRes = flag ? R.layout.ew_interstitial_p_i_1 : R.layout.ew_interstitial_p_i_2;
                    } else if (style == 2) {
                        adRes = R.layout.ew_interstitial_p_i_2;
                    } else if (style == 3 || random.nextInt(2) == 0) {
                        adRes = R.layout.ew_interstitial_p_i_1;
                    } else {
                        adRes = R.layout.ew_interstitial_p_i_2;
                    }
                } else if (landscapeImage != null) {
                    if (AdConfig.getInstance().launcher_style == 0) {
                        boolean flag = random.nextInt(2) == 0;
                        adRes = flag ? R.layout.ew_interstitial_p_i_3 : R.layout.ew_interstitial_p_i_4;
                    }
                }
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_l");
                if (conditionStyle != null) {
                    List<ConditionStyle.StyleWeight> list = conditionStyle.getTemplateList();
                    if (list != null) {
                        // The template list is walked in order and the first entry whose required
                        // image exists wins; unknown names and entries whose image is missing are
                        // skipped. For example, in portrait with the list ["p_i_3", "p_i_1"] and
                        // only a portrait image present, p_i_3 is skipped and p_i_1 is chosen.
                        for (int i = 0; i < list.size(); i++) {
                            ConditionStyle.StyleWeight sw = list.get(i);
                            boolean flag = false;
                            switch (sw.name) {
                                case "l_i_1":
                                    if (landscapeImage != null) {
                                        adRes = R.layout.ew_interstitial_l_i_1;
                                        flag = true;
                                    }
                                    break;
                                case "l_i_2":
                                    if (landscapeImage != null) {
                                        adRes = R.layout.ew_interstitial_l_i_2;
                                        flag = true;
                                    }
                                    break;
                                case "l_i_3":
                                    if (portraitImage != null) {
                                        adRes = R.layout.ew_interstitial_l_i_3;
                                        flag = true;
                                    }
                                    break;
                                default:
                                    flag = false;
                                    break;
                            }
                            if (flag) {
                                break;
                            }
                        }
                    }
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                conditionStyle = AdConfig.getInstance().getConditionStyleByName("interstitial_p");
                if (conditionStyle != null) {
                    List<ConditionStyle.StyleWeight> list = conditionStyle.getTemplateList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ConditionStyle.StyleWeight sw = list.get(i);
                            boolean flag = false;
                            switch (sw.name) {
                                case "p_i_1":
                                    if (portraitImage != null) {
                                        adRes = R.layout.ew_interstitial_p_i_1;
                                        flag = true;
                                    }
                                    break;
                                case "p_i_2":
                                    if (portraitImage != null) {
                                        adRes = R.layout.ew_interstitial_p_i_2;
                                        flag = true;
                                    }
                                    break;
                                case "p_i_3":
                                    if (landscapeImage != null) {
                                        adRes = R.layout.ew_interstitial_p_i_3;
                                        flag = true;
                                    }
                                    break;
                                case "p_i_4":
                                    if (landscapeImage != null) {
                                        adRes = R.layout.ew_interstitial_p_i_4;
                                        flag = true;
                                    }
                                    break;
                                default:
                                    flag = false;
                                    break;
                            }
                            if (flag) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (adRes != -1) {
            activity.setContentView(adRes);
        } else {
            activity.setContentView(R.layout.ew_interstitial_no_image);
        }
        // The close button is created hidden and only added to adLayout by the delayed runnable
        // below, so it cannot be tapped before the delay ends.
        closeButton = new ImageView(activity);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // get references to views we want to update
        adLayout = activity.findViewById(R.id.ew_adLayout);
        ImageView portraitAdImageView = activity.findViewById(R.id.ew_adImageViewP);
        ImageView landscapeAdImageView = activity.findViewById(R.id.ew_adImageViewL);
        ImageView adIconImageView = activity.findViewById(R.id.ew_adIconImageView);
        TextView adTitleTextView = activity.findViewById(R.id.ew_adTitleTextView);
        TextView adDescTextView = activity.findViewById(R.id.ew_adDescTextView);
        moreBtn = activity.findViewById(R.id.ew_moreBtn);
        yesBtn = activity.findViewById(R.id.ew_yesBtn);
        noBtn = activity.findViewById(R.id.ew_noBtn);
        if (yesBtn != null) {
            Random ran = new Random();
            int res = ran.nextInt(2);
            if (res == 0) {
                yesBtn.setText(R.string.ew_play_now);
            } else {
                yesBtn.setText(R.string.ew_start_now);
            }
        }
        //ImageView close random
        int ran = new Random().nextInt(3);
        if (ran == 0) {
            closeButton.setImageResource(R.drawable.ew_button_close_1);
        } else if (ran == 1) {
            closeButton.setImageResource(R.drawable.ew_button_close_2);
        } else {
            closeButton.setImageResource(R.drawable.ew_button_close_3);
        }
        int delay = 0;
        if (conditionStyle != null && conditionStyle.closedelay > 0) {
            // The delay lands in the upper half of closedelay. For example, 4000 gives 2000 plus a
            // random value below 2000, so 2000 to 3999 ms. nextInt needs a positive bound, so
            // closedelay must be at least 2 here.
            delay = (new Random()).nextInt(conditionStyle.closedelay / 2) + conditionStyle.closedelay / 2;
        }
        if (conditionStyle != null) {
            // Values other than 0, 1 and 2 leave closePosition at its previous value, which starts
            // as 1.
            switch (conditionStyle.closepos) {
                case 0://random
                    if (random.nextInt(2) == 0) {
                        closePosition = 1;
                    } else {
                        closePosition = 2;
                    }
                    break;
                case 1://left
                    closePosition = 1;
                    break;
                case 2://right
                    closePosition = 2;
                    break;
            }
        }
        BaseAgent.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fl;
                // The replay button, present only when a video was started, goes on the side
                // opposite the close button.
                if (conditionStyle != null && closePosition == 1) {
                    fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.LEFT;
                    adLayout.addView(closeButton, fl);
                    closeButton.setVisibility(View.VISIBLE);
                    if (replayBtn != null) {
                        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        fl.gravity = Gravity.RIGHT;
                        adLayout.addView(replayBtn, fl);
                        replayBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.RIGHT;
                    adLayout.addView(closeButton, fl);
                    closeButton.setVisibility(View.VISIBLE);
                    if (replayBtn != null) {
                        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        fl.gravity = Gravity.LEFT;
                        adLayout.addView(replayBtn, fl);
                        replayBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, delay);
        if (adIconImageView != null) {
            if (adData != null) {
                // res is overwritten in the order icon, landscape image, portrait image, so it
                // ends up naming the last one that was loaded into a view.
                adData.res = adData.icon;
                ImgLoader.getInstance().loadImg(adData.iconurl, adIconImageView);
            }
        }
        if (landscapeAdImageView != null && landscapeImage != null) {
            adData.res = landscapeImage.imgurl;
            String url = Constant.getUrlResource( Constant.currentDomain, landscapeImage.imgurl );
            ImgLoader.getInstance().loadImg(url, landscapeAdImageView);
            landscapeAdImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }

        if (portraitAdImageView != null && portraitImage != null) {
            adData.res = portraitImage.imgurl;
            String url = Constant.getUrlResource( Constant.currentDomain, portraitImage.imgurl );
            ImgLoader.getInstance().loadImg(url, portraitAdImageView);
            portraitAdImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }
        // The sizing rules match the chosen layout. p_i_1 fits a 480x854 image into 80% by 90% of
        // the screen. On 1080x1920 the box is 864x1728; 0.562 exceeds 0.5, so scale is 864/480 =
        // 1.8 and the view becomes 864x1537.
        if (portraitAdImageView != null && R.layout.ew_interstitial_p_i_1 == adRes) {
            ViewGroup.LayoutParams params = portraitAdImageView.getLayoutParams();
            int width = (int) (DeviceUtil.getWidthPixels(activity) * 0.8f);
            int height = (int) (DeviceUtil.getHeightPixels(activity) * 0.9f);
            float defW = 480f;
            float defH = 854f;
            float srcRatio = (defW * 1.0f) / defH;
            float dstRatio = (width * 1.0f) / (height * 1.0f);
            float scale = 1.0f;
            if (srcRatio < dstRatio) {
                scale = (height * 1.0f) / defH;
            } else {
                scale = (width * 1.0f) / defW;
            }

            params.width = (int) (defW * scale);
            params.height = (int) (defH * scale);

        } else if (landscapeAdImageView != null && R.layout.ew_interstitial_l_i_1 == adRes) {
            ViewGroup.LayoutParams params = landscapeAdImageView.getLayoutParams();
            int width = (int) (DeviceUtil.getWidthPixels(activity) * 0.9f);
            int height = (int) (DeviceUtil.getHeightPixels(activity) * 0.9f);
            float defW = 1024f;
            float defH = 500f;
            float srcRatio = (defW * 1.0f) / defH;
            float dstRatio = (width * 1.0f) / (height * 1.0f);
            float scale = 1.0f;
            if (srcRatio < dstRatio) {
                scale = (height * 1.0f) / defH;
            } else {
                scale = (width * 1.0f) / defW;
            }

            params.width = (int) (defW * scale);
            params.height = (int) (defH * scale);
        } else if (portraitAdImageView != null && R.layout.ew_interstitial_l_i_3 == adRes) {
            ViewGroup.LayoutParams params = portraitAdImageView.getLayoutParams();
            int width = (int) (DeviceUtil.getWidthPixels(activity) * 0.4f);
            int height = (int) (DeviceUtil.getHeightPixels(activity) * 0.9f);
            float defW = 480f;
            float defH = 854f;
            float srcRatio = (defW * 1.0f) / defH;
            float dstRatio = (width * 1.0f) / (height * 1.0f);
            float scale = 1.0f;
            if (srcRatio < dstRatio) {
                scale = (height * 1.0f) / defH;
            } else {
                scale = (width * 1.0f) / defW;
            }

            params.width = (int) (defW * scale);
            params.height = (int) (defH * scale);
        }
        if (adData != null) {
            if (adTitleTextView != null) {
                adTitleTextView.setText(adData.title);
            }
            if (adDescTextView != null) {
                adDescTextView.setText(adData.ldesc);
            }
        }
        if (moreBtn != null) {
            moreBtn.setVisibility(View.VISIBLE);
            if (MoreAd.getInstance().hasMore()) {
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreAd();
                    }
                });
            } else {
                moreBtn.setVisibility(View.GONE);
            }
        }
        // The yes button counts as an ad click here, unlike the exit screen, where it finishes the
        // activity.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }

        if (noBtn != null) {
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        // A tap anywhere on the ad layout that no child consumes is also treated as an ad click.
        if (adLayout != null) {
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }
    }

    /**
     * The isFinishing check stops a second finish when, for example, autoClose fires after the
     * user has already closed the ad. The video is stopped before the activity goes away.
     */
    private void closeAd() {
        if (activity != null && !activity.isFinishing()) {
            hideVideo();
            activity.finish();
        }
    }

    /**
     * Does nothing without ad data. Otherwise it stamps the current page on the data, hands it to
     * ActionUtils with the current placement, logs and records the click, and broadcasts
     * "<package>.interstitial.clicked:<uniqueId>". The activity is not finished here.
     */
    private void onAdClick() {
        if (adData != null) {
            adData.page = page;
            ActionUtils.gotoAction(activity, adData, getPlacementId());
            DLog.d("adboost", getPlacementId(), page, "click==>" + adData.pkgname);
            if (SelfConstant.hasDataAgent) {
                EventUtils.event(getPlacementId(), page, "click", adData);
            }
            try {
                if (null != AppStart.mApp) {
                    String pkgName = AppStart.mApp.getPackageName();
                    StringBuilder builder = new StringBuilder();
                    builder.append(pkgName).append(".interstitial.clicked").append(":").append(uniqueId);
                    Intent clicked = new Intent(builder.toString());
                    AppStart.mApp.sendBroadcast(clicked);
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    private void showMoreAd() {
        MoreAd.getInstance().show();
    }

    /**
     * State for the debug tap counter in onResume; starting at 1 means nine quick taps bring it to
     * 10, so the tenth tap opens the dialog.
     */
    private int clickCount = 1;
    /**
     * Zero means no run of taps is in progress; the click handler resets it to 0 after a slow tap
     * or after showing the dialog.
     */
    private long lastClickTime = 0;
}
