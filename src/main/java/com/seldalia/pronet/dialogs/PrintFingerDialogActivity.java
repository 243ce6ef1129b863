/*
 * Plays a fingerprint-style screen that grows a layout's height three times, then turns the screen
 * red with a "not recognized" text and plays one short final grow. setAnimation and its end
 * listener share count. Each call increments it, and the listener decides the next step from it.
 * Trace: onCreate makes call 1. The ends of calls 1 and 2 start calls 2 and 3, each 1→400 px over
 * 3000 ms. The end of call 3 (count 3) applies the red styling and starts a 1→100 px run over 150
 * ms (count 4). That run's end matches no branch, so the sequence stops. Back is ignored, so the
 * exit image is the only way out.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;

public class PrintFingerDialogActivity extends Activity {

  /**
   * The view whose height SlideAnimation changes.
   */
  LinearLayout gradientLayout;
  /**
   * Number of setAnimation calls so far. It controls the sequence in onAnimationEnd.
   */
  int count = 0;

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.popup_print_finger);

    gradientLayout = findViewById(R.id.gradientLL);

    setAnimation(400, 3000);

    final ImageView exitIV = findViewById(R.id.exitIV);

    exitIV.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(final View v) {
        // Finishes first, then asks AppController to show a warning popup with a title, a message
        // and the value 1.
        PrintFingerDialogActivity.this.finish();
        AppController.getInstance().showPopupWarning("Uyarı",
            "Çıkış yaparsanız, tekrar giriş yapmanız gerekmektedir.", 1);

      }
    });
    final Window window = getWindow();
    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  private void setAnimation(final int toHeight, final int time) {
    // Collapses the view to 1 px so each run starts from the same height as the animation's
    // fromHeight of 1.
    gradientLayout.getLayoutParams().height = 1;
    count++;
    final SlideAnimation ani = new SlideAnimation(gradientLayout, 1, toHeight);
    ani.setInterpolator(new AccelerateInterpolator());
    ani.setDuration(time);
    ani.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationStart(final Animation animation) {
      }

      @Override
      public void onAnimationRepeat(final Animation animation) {
      }

      @Override
      public void onAnimationEnd(final Animation animation) {
        // At count 1 and 2 the next 3000 ms run starts. At 3 the failure styling is applied. At 4
        // or more nothing further happens.
        if (count < 3) {
          setAnimation(400, 3000);

        } else if (count == 3) {
          final ImageView circleIV = findViewById(R.id.circleIV);
          circleIV.setImageDrawable(getResources().getDrawable(R.drawable.red_empty_circle));
          final RelativeLayout buttonLayout = findViewById(R.id.buttonLL);
          final LinearLayout tempLayout = findViewById(R.id.templl);
          final AutoResizeTextView closeBtn = findViewById(R.id.closeBtn);
          buttonLayout.setBackground(getResources().getDrawable(R.drawable.rounded_red_rectange));
          tempLayout.setBackground(getResources().getDrawable(R.color.lockRed));
          closeBtn.setText("Tanımlanamadı, tekrar deneyiniz");
          closeBtn.setBackground(getResources().getDrawable(R.color.lockRed));

          // Raises count to 4, so this run's end matches neither branch and the chain ends.
          setAnimation(100, 150);
        }
      }
    });
    // Attaches the animation to the view and starts it at once. The listener above fires when it
    // ends.
    gradientLayout.setAnimation(ani);
    gradientLayout.startAnimation(ani);
  }

  /**
   * Back is swallowed, so the popup can only be left through the exit image.
   */
  @Override
  public void onBackPressed() {
    // Do nothing
  }

  /**
   * Resizes a view's height between two values as the animation progresses.
   */
  public class SlideAnimation extends Animation {
    int mFromHeight, mToHeight;
    View mView;

    public SlideAnimation(View view, int fromHeight, int toHeight) {
      mView = view;
      mFromHeight = fromHeight;
      mToHeight = toHeight;
    }

    public void setHeight(int fromHeight, int toHeight) {
      mFromHeight = fromHeight;
      mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float factor, Transformation t) {
      final int newHeight;
      // Height is interpolated linearly from mFromHeight to mToHeight. Example: from 1 to 400 at
      // factor 0.5 gives (int)(1 + 399 × 0.5) = 200. No new height is set while the view's current
      // height already equals the target.
      if (mView.getHeight() != mToHeight) {
        newHeight = (int) (mFromHeight + (mToHeight - mFromHeight) * factor);

        mView.getLayoutParams().height = newHeight;

        mView.requestLayout();
      }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);

    }

    /**
     * Returning true tells the animation framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }
}
