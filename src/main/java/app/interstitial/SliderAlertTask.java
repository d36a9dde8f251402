package app.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.core.PlatformCompat;
import app.core.UiUtils;
import proto.AlertData;
import display.DisplayUtils;

public final class SliderAlertTask implements Runnable {

  public final Activity activity;
  public final boolean animate;
  public final AlertData settings;

  public SliderAlertTask(Activity activity, AlertData settings, boolean animate) {
    this.activity = activity;
    this.settings = settings;
    this.animate = animate;
  }

  public final void run() {
    // A finishing activity gets no slider; the whole task does nothing then.
    if (!activity.isFinishing()) {
      Activity hostActivity = activity;
      AlertData alertData = settings;
      boolean shouldAnimate = animate;
      Handler handler = UiUtils.mainHandler;
      View findViewById = hostActivity.findViewById(android.R.id.content);
      FrameLayout frameLayout = findViewById instanceof FrameLayout ? (FrameLayout) findViewById : null;
      // Without a FrameLayout content view there is nowhere to overlay the bar, so nothing is
      // shown.
      if (frameLayout != null) {
        // Only one slider may be attached to the content view at a time
        boolean alreadyShown = false;
        int i = 0;
        while (true) {
          if (i >= frameLayout.getChildCount()) {
            break;
          } else if ("appbrain.internal.AppAlertSliderManager"
              .equals(frameLayout.getChildAt(i).getTag())) {
            alreadyShown = true;
            break;
          } else {
            i++;
          }
        }
        if (!alreadyShown) {
          int colorScheme = alertData.colorScheme;
          int pressedColor = 0;
          int backgroundColor = 0;
          int textColor = 0;
          // Scheme 0 and 1 set all three colors; any other value leaves them at 0.
          if (colorScheme != 0) {
            if (colorScheme == 1) {
              textColor = -16777216;
              backgroundColor = -855638017;
              pressedColor = -860111941;
            }
          } else {
            textColor = -1;
            backgroundColor = -872415232;
            pressedColor = -867941308;
          }
          // The bar height is also the close button's width, so the button is square: 50 dp each
          // way.
          int barHeight = DisplayUtils.dpToPx(50.0f);
          TextView messageView = new TextView(hostActivity);
          messageView.setPadding(
              DisplayUtils.dpToPx(16.0f), DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(16.0f),
              DisplayUtils.dpToPx(4.0f));
          messageView.setText(alertData.message);
          messageView.setTextColor(textColor);
          TextView closeButton = new TextView(hostActivity);
          closeButton.setTextSize(1, 28.0f);
          closeButton.setTextColor(textColor);
          PlatformCompat.getInstance()
              .setBackground(closeButton, SliderManager.createBackground(0, pressedColor));
          closeButton.setGravity(17);
          closeButton.setText("×");
          // The close button has its own listener, so tapping it dismisses rather than firing the
          // bar's click.
          closeButton.setOnClickListener(new SliderCloseListener(alertData));
          LinearLayout linearLayout = new LinearLayout(hostActivity);
          // This tag is what the duplicate check above looks for; changing one without the other
          // allows stacked sliders.
          linearLayout.setTag("appbrain.internal.AppAlertSliderManager");
          linearLayout.setOrientation(0);
          PlatformCompat.getInstance().setBackground(
              linearLayout, SliderManager.createBackground(backgroundColor, pressedColor));
          linearLayout.setBaselineAligned(false);
          linearLayout.setGravity(16);
          linearLayout.setMinimumHeight(barHeight);
          // Width 0 with weight 1 lets the message take whatever the close button leaves.
          linearLayout.addView(messageView, new LinearLayout.LayoutParams(0, -2, 1.0f));
          linearLayout.addView(closeButton, new LinearLayout.LayoutParams(barHeight, -1));
          if (alertData.isClickable()) {
            linearLayout.setOnClickListener(new SliderClickListener(hostActivity, alertData));
          }
          FrameLayout.LayoutParams layoutParams =
              new FrameLayout.LayoutParams(-1, -2);
          // Gravity 80 is Gravity.BOTTOM, pinning the bar to the bottom of the content view.
          layoutParams.gravity = 80;
          frameLayout.addView(linearLayout, layoutParams);
          if (SliderManager.sliderViews == null) {
            SliderManager.sliderViews = new ArrayList();
          }
          // Weak references let the list track sliders without keeping a removed view or its
          // activity alive.
          SliderManager.sliderViews.add(new WeakReference(linearLayout));
          if (shouldAnimate) {
            // Relative-to-self offsets: starts one bar height below its final place and slides up
            // to rest over 200 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f,
                1, 0.0f);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new SliderAnimationListener());
            linearLayout.startAnimation(translateAnimation);
          }
        }
      }
    }
  }
}
