/*
 * Dialog that plays a Lottie animation and will not close until the animation has finished. When
 * the animation ends, it closes itself if GameUtils.unityReady is already set. Otherwise it stays
 * up until dismiss is called again.
 */
package app.levelselect;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ew.unity.android.GameUtils;
import com.ixtafen.tj.brain.R;
import com.tjbaobao.framework.dialog.TJDialog;
import com.tjbaobao.framework.listener.TJAnimatorListener;

public final class LottieDialog extends TJDialog {

  public boolean animationEnded;

  public LottieDialog(Context context) {
    super(context, R.layout.dialog_lottie);
  }

  @Override
  public void onInitView(View baseView) {
  }

  @Override
  public int[] onInitClick() {
    return null;
  }

  @Override
  public void show() {
    super.show();
    ((LottieAnimationView) findViewById(R.id.lottieView)).addAnimatorListener(new TJAnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animationEnded = true;
        if (GameUtils.unityReady) {
          dismiss();
        }
      }
    });
  }

  // The dialog can only be dismissed once the animation has finished.
  @Override
  public void dismiss() {
    // Calls made before the animation ends are dropped, not queued, so the caller must call
    // dismiss again later.
    if (animationEnded) {
      super.dismiss();
    }
  }
}
