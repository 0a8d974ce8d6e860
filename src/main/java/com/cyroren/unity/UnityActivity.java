/*
 * Hosts a UnityPlayer in an activity that runs only as its task root: a non-root instance finishes
 * at once, and every later callback then skips the player. The player comes from
 * GameInit.playerHolder through initUnityPlayer. Lifecycle events are forwarded to it, and pause
 * and resume go through pausePlayer and resumePlayer. These track isPlayerResumed so a repeated
 * request does nothing, and they consult playerGuard unless forced. If resume fails with
 * UnsatisfiedLinkError, the player is rebuilt and resumeCallback reattaches it. The abstract hooks
 * run after each stage.
 */
package com.cyroren.unity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.unity.FocusKeeper;
import app.unity.GameInit;
import app.unity.Releasable;
import app.unity.UnityActivityFilter;

import com.unity3d.player.UnityPlayer;

import app.ui.fragment.host.FragmentHost;

import me.solvino.common.base.app.AppManager;

/**
 * 基础框架
 * <p>
 * 实现了 UnityPlayer的初始化、暂停/恢复管理
 * 留出用于子类自行实现的ApplicationContext替换。
 */
public abstract class UnityActivity extends AppCompatActivity implements Releasable, UnityActivityFilter {

    static {
        // just for vector's getDrawable method
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays null until initUnityPlayer or recreatePlayer sets it, yet root-task lifecycle and
     * input handlers dereference it, so it must be set before onStart runs.
     */
    @Keep
    public UnityPlayer mUnityPlayer;
    /**
     * True while a UnityFragment is attached and false after suspendUnity; onKeyDown and onKeyUp
     * send keys to Unity only while it is true.
     */
    public volatile boolean isUnityShown = false;

    public abstract void onBeforeCreate(Bundle savedInstanceState);

    public abstract void onPlayerCreated(@NonNull UnityPlayer player);

    public abstract void onCreateUnity(Bundle savedInstanceState);

    public abstract void onUnityDestroy();

    public abstract void onUnityPause();

    public abstract void onUnityResume();

    public abstract void onUnityStart();

    public abstract void onUnityStop();

    /**
     * Resume is forced past playerGuard because the fragment showing the game has just attached.
     */
    public void onFragmentAttached(@NonNull UnityFragment fragment) {
        isUnityShown = true;
        resumePlayer(true);
    }

    /**
     * Forced pause that also stops routing key events to Unity.
     */
    public void suspendUnity() {
        isUnityShown = false;
        pausePlayer(true);
    }

    // 当前Activity是否为Task根：false 时直接结束，不处理其他事情
    public boolean isRootTask = true;

    /**
     * The HostContext is bound to this activity; FragmentHost.HostContext.from(this) is what the
     * guard methods and release use to find the top fragment.
     */
    public Context wrapContext(Context newBase) {
        return new FragmentHost.HostContext(newBase, this);
    }

    /**
     * Called after resumePlayer rebuilds the player; by default this activity, whose release
     * reattaches the new player.
     */
    public Releasable resumeCallback = this;
    /**
     * Consulted by non-forced resumePlayer and pausePlayer calls; when null, every request goes
     * through.
     */
    public UnityActivityFilter playerGuard = this;
    /**
     * 在Activity创建前，处理状态恢复
     * 主要检测：
     * 1. 本Activity是否为Task根
     * 2. 如果不是Task根，不处理任何其他事情
     * 3. 隐藏状态栏
     * 4. 如果是Task根，则创建Unity引擎
     *
     * @param savedInstanceState 已保存过的数据
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A non-root instance still calls super.onCreate, which Android requires even when
        // finishing, and clears isRootTask so the other callbacks never touch the player it never
        // gets.
        if (!isTaskRoot()) {
            isRootTask = false;
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Runs before super.onCreate, so subclasses act before AppCompat sets up the activity.
        onBeforeCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // A failure to set the flag is only printed, so creation continues.
            try {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN); // 全屏，隐藏状态栏
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        // Only root instances are registered, matching the removal in onDestroy.
        AppManager.Companion.getInstance().addActivity(this);
        onCreateUnity(savedInstanceState);
    }

    /**
     * 初始化Unity引擎，并回调 onPlayerCreated。
     */
    @CallSuper
    public void initUnityPlayer() {
        mUnityPlayer = GameInit.playerHolder.getPlayer(this);
        UnityPlayer.currentActivity = this;
        mUnityPlayer.requestFocus();
        // Passes the field just assigned, so subclasses receive the freshly obtained player.
        onPlayerCreated(getUnityPlayer());
    }

    /**
     * 手动重建Unity引擎，防止崩溃失去构造。
     */
    public final void recreatePlayer() {
        // Same steps as initUnityPlayer but without onPlayerCreated; resumePlayer calls it during
        // recovery and notifies through resumeCallback instead.
        mUnityPlayer = GameInit.playerHolder.getPlayer(this);
        UnityPlayer.currentActivity = this;
        mUnityPlayer.requestFocus();
    }

    /**
     * 获取Unity Player
     *
     * @return Unity Player
     */
    @NonNull
    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * 释放Unity Player
     */
    @Override
    public final void onDestroy() {
        // Non-root instances were never registered and never got a player, so only the default
        // teardown runs.
        if (!isRootTask) {
            super.onDestroy();
            return;
        }
        AppManager.Companion.getInstance().removeActivity(this);
        // The subclass hook runs while the player is alive; then the player quits and the holder
        // is released, the same order resumePlayer uses before rebuilding.
        onUnityDestroy();
        mUnityPlayer.quit();
        GameInit.playerHolder.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isRootTask) {
            return;
        }
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Pause Unity Player
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!isRootTask) {
            return;
        }
        pausePlayer(false);
        onUnityPause();
    }

    /**
     * Resume Unity Player
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!isRootTask) {
            return;
        }
        // The first resume is forced, so the player runs even when the guard would refuse. For
        // example, a first onResume with a non-Unity top fragment still resumes, while a later one
        // does not.
        if (isFirstResume) {
            isFirstResume = false;
            resumePlayer(true);
        } else {
            resumePlayer(false);
        }
        onUnityResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go to Unity here; down and up keys reach it through
        // onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && isRootTask) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!isRootTask) {
            return;
        }
        mUnityPlayer.lowMemory();
    }

    /**
     * @param event event
     * @return true:consume ,false:not consume
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!isRootTask) {
            return super.onGenericMotionEvent(event);
        }
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * @param event event
     * @return true:consume ,false:not consume
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gated by isUnityShown rather than isRootTask.
        return isUnityShown ? mUnityPlayer.injectEvent(event) : super.onKeyDown(keyCode, event);
    }

    /**
     * @param event event
     * @return true:consume ,false:not consume
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return isUnityShown ? mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event);
    }

    /**
     * @param event event
     * @return true:consume ,false:not consume
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isRootTask) {
            return super.onTouchEvent(event);
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isRootTask) {
            return;
        }
        mUnityPlayer.windowFocusChanged(hasFocus);
        // FocusKeeper follows window focus, so focus keeping is switched off while the window
        // lacks focus.
        FocusKeeper.getInstance().setFocusEnabled(hasFocus);
    }

    /**
     * Start Unity Player
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!isRootTask) {
            return;
        }
        mUnityPlayer.start();
        // Clearing the flag after start means the next resumePlayer call is not skipped as a
        // repeat.
        isPlayerResumed = false;
        onUnityStart();
    }

    /**
     * Stop Unity Player
     */
    @Override
    public final void onStop() {
        if (!isRootTask) {
            super.onStop();

            return;
        }
        // The forced pause comes before super.onStop and player.stop, so the player is paused
        // whatever the guard says.
        pausePlayer(true);
        super.onStop();
        mUnityPlayer.stop();
        onUnityStop();
        System.gc();
    }

    /**
     * 首次 onResume 时强制恢复 Unity Player
     */
    public boolean isFirstResume = true;
    /**
     * Both resumePlayer and pausePlayer return early when this already matches the request; for
     * example, pause, pause leaves the second call doing nothing.
     */
    public boolean isPlayerResumed = false;

    /**
     * Lets a non-forced pause through only when the top fragment is a UnityFragment; the activity
     * argument is not read.
     */
    @Override
    public boolean isAllowed(UnityActivity activity) {
        return FragmentHost.HostContext.from(this).getTopFragment() instanceof UnityFragment;
    }

    /**
     * 顶层Fragment为UnityFragment时返回true。
     */
    @Override
    public boolean isBlocked(UnityActivity activity) {
        return FragmentHost.HostContext.from(this).getTopFragment() instanceof UnityFragment;
    }

    /**
     * 在满足条件下对Unity资源恢复。
     *
     * @param ignoreFilter 强制恢复
     */
    public final void resumePlayer(boolean ignoreFilter) {
        if (isPlayerResumed) {
            return;
        }
        final UnityActivityFilter filter = playerGuard;
        // With the default guard, a non-forced resume proceeds only when the top fragment is a
        // UnityFragment, since isBlocked returns true in that case.
        if (ignoreFilter || filter == null || filter.isBlocked(this)) {
            // Set before the call, so it stays true on the recovery path as well.
            isPlayerResumed = true;
            try {
                mUnityPlayer.resume();
            } catch (UnsatisfiedLinkError e) {
                // The broken player is quit and released, then rebuilt through recreatePlayer,
                // then started and resumed again, because a new player has not yet been started.
                mUnityPlayer.quit();
                GameInit.playerHolder.release();
                recreatePlayer();
                mUnityPlayer.start();
                mUnityPlayer.resume();

                final Releasable callback = resumeCallback;
                if (callback != null) {
                    callback.release();
                }
            }
            Log.d("UnityActivity", "Unity Player Resume.");
            // Runs after either the normal or the recovery path.
            FocusKeeper.getInstance().keepFocus(mUnityPlayer);
        }
    }

    /**
     * 在满足条件下对Unity资源挂起。
     *
     * @param ignoreFilter 强制挂起
     */
    public final void pausePlayer(boolean ignoreFilter) {
        if (!isPlayerResumed) {
            return;
        }
        final UnityActivityFilter filter = playerGuard;
        if (ignoreFilter || filter == null || filter.isAllowed(this)) {
            isPlayerResumed = false;
            mUnityPlayer.pause();
            Log.d("UnityActivity", "Unity Player Pause.");
        }
    }

    /**
     * 从错误中恢复。
     */
    @Override
    public void release() {
        // Nothing is reattached while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final Fragment fragment = FragmentHost.HostContext.from(this).getTopFragment();
        if (fragment instanceof UnityFragment) {
            ((UnityFragment) fragment).resumePlayer(getUnityPlayer());
        } else {
            // Without a UnityFragment on top, the subclass setup reruns with the rebuilt player.
            onPlayerCreated(getUnityPlayer());
        }
    }
}
