package com.tjbaobao.framework.listener;

import android.animation.Animator;

/** Stand-in for the tjbaobao framework's animator listener: every callback does nothing. */
public class TJAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
