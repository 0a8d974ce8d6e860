/*
 * Wires the Unity player to the app. onCreateUnity builds a container view, installs Bridge as
 * GameUtils.delegate, listens for LEVEL_LIST messages and pushes the game fragment; onUnityDestroy
 * undoes the delegate and the listener. Unity's calls arrive on Bridge, which moves UI work to the
 * main thread. A rewarded-video request keeps its type and code in videoType and videoCode until
 * answerVideo sends one result and clears them. onBackPressed lets the fragment host close a
 * screen before the game fragment sees the press.
 */
package com.ixtafen.tj.brain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.SdkManager;

import app.bridge.MessageDispatcher;
import app.bridge.NativeReadHelper;
import app.levelselect.LevelSelectDialog;
import app.levelselect.LottieDialog;
import app.listener.AdActionListener;
import app.ui.fragment.host.FragmentHost;

import com.cyroren.unity.UnityActivity;
import com.cyroren.unity.UnityFragment;
import com.ew.sdk.nads.ad.chartboost.ChartBoostSdk;
import com.ew.unity.android.GameUtils;
import com.ew.unity.android.UnityMessage;
import com.unity3d.player.UnityPlayer;

import ext.nativedata.NativeDataHolder;

import java.nio.charset.StandardCharsets;

import kotlin.Unit;

/**
 * The launcher: hosts the Unity player, starts the game in a {@link GameFragment} on a
 * {@link FragmentHost}, shows the splash until Unity reports that it started, shows the level
 * list and the pages when Unity asks for them, and plays the ads Unity asks for: an interstitial
 * when it returns home, a rewarded video on request (answered with
 * UnityMessage.sendMessage(type, 1 rewarded | 0 not | -1 none or failed, code)).
 */
public final class MainActivity extends UnityActivity implements SdkManager.ActivityCallback {

    /** The game that the launcher starts, and the agent it starts it for. */
    public static final long GAME_ID = 1L;
    public static final long AGENT_ID = 0L;

    /**
     * Unity's level-list request, answered with UnityMessage.sendMessage(1, level or -1, ""): as a
     * call (nAj) its data is JSON {"LevelStatus": [...]}, shown by the level dialog; as a message
     * (msgCallback) its data is one state byte a level, shown by the list fragment.
     */
    public static final int LEVEL_LIST = 1;
    /**
     * Unity's calls that open the privacy policy and the terms of service; their data, if any, is
     * the page title (a string), else the page's own default title shows.
     */
    public static final int PRIVACY_POLICY = 2;
    public static final int TERMS_OF_SERVICE = 3;

    /** The event a back press on the game screen hands to the game fragment. */
    public static final AdActionListener.ActionEvent BACK_PRESSED = new AdActionListener.ActionEvent() {
    };

    /**
     * Owns the screen stack in the container; onBackPressed and the level-list listener both go
     * through it.
     */
    public FragmentHost fragmentHost;
    /**
     * Shown at the end of onCreateUnity and dismissed through Bridge.onUnityStarted on the main
     * thread.
     */
    public LottieDialog splash;
    /**
     * Created with the activity; the video and interstitial requests, and Bridge's availability
     * answers, all go through it.
     */
    public SdkManager.AdHelper helper;
    /** The rewarded video Unity asked for and is waiting on: its type and code. */
    public Integer videoType;
    public String videoCode;
    /**
     * Listens for LEVEL_LIST messages and posts the push to the main thread, where fragment
     * transactions belong.
     */
    public final MessageDispatcher.Listener levelStates = message -> GameUtils.runOnMainThread(
            // Without data, a list fragment without arguments: its own empty list.
            () -> fragmentHost.push(message.data == null ? new ListFragment() : ListFragment.Factory.newInstance(message.data)));

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrapContext(newBase));
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateUnity(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        // The id lets FragmentHost place fragments in this container, so it is set before the host
        // is built below.
        container.setId(R.id.container);
        setContentView(container);
        initUnityPlayer();
        // From here on, Unity's calls reach this activity's Bridge until onUnityDestroy restores
        // GameUtils.INSTANCE.
        GameUtils.delegate = new Bridge();
        MessageDispatcher.addListener(LEVEL_LIST, levelStates);
        fragmentHost = new FragmentHost(this, R.id.container);
        // The game fragment is pushed first, so every later screen sits above it.
        fragmentHost.push(UnityFragment.ArgsFactory.newInstance(new GameFragment(), GAME_ID, AGENT_ID, true, null));
        helper = SdkManager.instance.createAdHelper(this, true, true, true);
        splash = new LottieDialog(this);
        splash.show();
    }

    /** The game fragment takes the player as its view when it is created, so nothing is done here. */
    @Override
    public void onPlayerCreated(@NonNull UnityPlayer player) {
    }

    @Override
    public void onUnityDestroy() {
        // Removes only the listener this activity added.
        MessageDispatcher.removeListener(levelStates);
        // The instanceof check leaves a delegate installed by other code untouched, such as a
        // test's own bridge.
        if (GameUtils.delegate instanceof Bridge) {
            GameUtils.delegate = GameUtils.INSTANCE;
        }
    }

    @Override
    public void onUnityPause() {
    }

    @Override
    public void onUnityResume() {
    }

    @Override
    public void onUnityStart() {
    }

    @Override
    public void onUnityStop() {
    }

    @Override
    public void onInterstitialClose() {
    }

    @Override
    public void onVideoFailed() {
        // Clears the helper's videoPlaying flag before answering Unity with -1 for the failed
        // video.
        helper.videoPlaying = false;
        answerVideo(-1);
    }

    @Override
    public void onVideoClosed() {
    }

    /** Tells Unity how the video it asked for ended, once. */
    public void answerVideo(int result) {
        // videoType doubles as the pending flag and is cleared after the first send. If the reward
        // callback has already sent 1, a later onVideoFailed finds null and sends nothing.
        if (videoType != null) {
            // The Integer is unboxed here; the null check above keeps that from failing.
            UnityMessage.sendMessage(videoType, result, videoCode);
            videoType = null;
        }
    }

    /** Closes the top screen; on the game screen, the game fragment takes the back press. */
    @Override
    public void onBackPressed() {
        // An ad network's own screen takes the back press first.
        if (!ChartBoostSdk.canBackPressed() || fragmentHost.close()) {
            return;
        }
        // Only a top fragment that implements AdActionListener gets BACK_PRESSED; with any other
        // top fragment the press does nothing.
        Fragment top = fragmentHost.getTopFragment();
        if (top instanceof AdActionListener) {
            ((AdActionListener) top).onAction(BACK_PRESSED);
        }
    }

    /** What the launcher answers to Unity's calls. */
    public class Bridge extends GameUtils.DefaultBridge {

        @Override
        public void onUnityStarted() {
            // The splash is a dialog, so it is dismissed on the main thread.
            GameUtils.runOnMainThread(() -> splash.dismiss());
        }

        @Override
        public boolean isAvailable() {
            // True while the helper may show ads and has a video ready; isSupported answers the
            // same way.
            return helper.canShowAds() && helper.hasVideo();
        }

        @Override
        public boolean isSupported() {
            return helper.canShowAds() && helper.hasVideo();
        }

        @Override
        public void onIncentiveVideo(int type, int subType, @Nullable String code) {
            GameUtils.runOnMainThread(() -> {
                // The request is recorded before showing, so any later answer, from the reward
                // callback or from onVideoFailed, can find it. A newer request overwrites one that
                // was never answered.
                videoType = type;
                videoCode = code;
                // A false return means nothing will be shown, so -1 is sent at once; otherwise the
                // callback later sends 1 or 0.
                if (!helper.showVideo(rewarded -> {
                    answerVideo(rewarded ? 1 : 0);
                    // The callback is a Kotlin function type, so the lambda must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                })) {
                    answerVideo(-1);
                }
            });
        }

        @Override
        public void onReturnHome(int type, long subType) {
            // Unity's type and subType are not used; only the interstitial is shown, on the main
            // thread.
            GameUtils.runOnMainThread(() -> SdkManager.AdHelper.showInterstitial(helper, false, false, null, 4));
        }

        @Override
        public void onUnityCall(int code, @NonNull NativeReadHelper reader) {
            // For example, code 2 with the data "Privacy" opens PrivacyPolicyActivity with the
            // title extra "Privacy"; without data, no extra is set.
            if (code == PRIVACY_POLICY || code == TERMS_OF_SERVICE) {
                byte[] title = readData(reader);
                Intent page = new Intent(MainActivity.this,
                        code == PRIVACY_POLICY ? PrivacyPolicyActivity.class : TermActivity.class);
                if (title != null) {
                    // The data bytes are decoded as UTF-8.
                    page.putExtra("title", new String(title, StandardCharsets.UTF_8));
                }
                startActivity(page);
                return;
            }
            if (code != LEVEL_LIST) {
                // Every other code goes to the default bridge's handling.
                super.onUnityCall(code, reader);
                return;
            }
            // The bytes are read before posting, so the posted dialog code holds only the array.
            byte[] levels = readData(reader);
            GameUtils.runOnMainThread(() -> new LevelSelectDialog(MainActivity.this).showLevels(levels));
        }

        /** The bytes of a call's data; null when the call has none (a null data pointer). */
        @Nullable
        private byte[] readData(NativeReadHelper reader) {
            NativeDataHolder data = reader.readItem(NativeDataHolder.class);
            return data == null ? null : data.getData();
        }
    }
}
