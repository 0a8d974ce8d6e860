package com.tjbaobao.framework.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the tjbaobao framework's repeating task (the framework isn't served): run() is
 * called on a timer thread after the delay, then once each period, until stopTimer().
 */
public abstract class BaseTimerTask {

    private Timer timer;

    public abstract void run();

    public synchronized void startTimer(long delay, long period) {
        stopTimer();
        timer = new Timer("BaseTimerTask", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseTimerTask.this.run();
            }
        }, delay, period);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
