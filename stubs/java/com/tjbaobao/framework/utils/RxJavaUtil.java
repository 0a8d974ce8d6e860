package com.tjbaobao.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the tjbaobao framework's background-work helper (the framework isn't served): a
 * task's work runs on a background thread, its result is handed over on the main thread.
 */
public class RxJavaUtil {

    private static final ExecutorService IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "RxJavaUtil-io");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static <T> void runOnIOToUI(RxTask<T> task) {
        IO.execute(() -> {
            T result = task.onIOThreadBack();
            UI.post(() -> task.onUIThread(result));
        });
    }

    public abstract static class RxTask<T> {

        public abstract T onIOThreadBack();

        public abstract void onUIThread(T t);
    }
}
