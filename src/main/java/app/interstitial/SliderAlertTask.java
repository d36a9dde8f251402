/*
 * Adds a dismissible alert bar along the bottom of an activity's content view. It does nothing if
 * the activity is finishing, if the content view is not a FrameLayout, or if a child carrying the
 * slider tag is already attached. Otherwise it builds a horizontal bar holding the message and a
 * close button, colored by the alert's scheme. It records a weak reference to the bar in
 * SliderManager's shared list and can slide the bar in from below. The close button is wired to
 * SliderCloseListener, and the bar itself gets a SliderClickListener only when the alert is
 * clickable.
 */
package app.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.core.PlatformCompat;
import proto.AlertData;
import display.DisplayUtils;

public final class SliderAlertTask implements Runnable {

  public final Activity activity;
  public final boolean animate;
  public final AlertData alert;

  public SliderAlertTask(Activity activity, AlertData alert, boolean animate) {
    this.activity = activity;
    this.alert = alert;
    this.animate = animate;
  }

  public final void run() {
    if (!activity.isFinishing()) {
      View content = activity.findViewById(android.R.id.content);
      FrameLayout frameLayout = content instanceof FrameLayout ? (FrameLayout) content : null;
      if (frameLayout != null) {
        // Only one slider may be attached to the content view at a time
        boolean alreadyShown = false;
        // This scans only the direct children of the content view for the tag, and it finds an
        // earlier bar because that same tag is set on every bar built below.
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
          // Scheme 0 and scheme 1 each set their own text, background and pressed colors, while
          // any other value leaves all three at 0, which Android treats as fully transparent.
          int colorScheme = alert.colorScheme;
          int pressedColor = 0;
          int backgroundColor = 0;
          int textColor = 0;
          if (colorScheme != 0) {
            if (colorScheme == 1) {
              textColor = Color.BLACK;
              backgroundColor = -855638017;
              pressedColor = -860111941;
            }
          } else {
            textColor = Color.WHITE;
            backgroundColor = -872415232;
            pressedColor = -867941308;
          }
          // 50dp serves as both the bar's minimum height and the close button's width, so the
          // button is at least 50dp by 50dp.
          int barHeight = DisplayUtils.dpToPx(50.0f);
          TextView messageView = new TextView(activity);
          messageView.setPadding(
              DisplayUtils.dpToPx(16.0f), DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(16.0f),
              DisplayUtils.dpToPx(4.0f));
          messageView.setText(alert.message);
          messageView.setTextColor(textColor);
          TextView closeButton = new TextView(activity);
          closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
          closeButton.setTextColor(textColor);
          PlatformCompat.getInstance()
              .setBackground(closeButton, SliderManager.createBackground(0, pressedColor));
          closeButton.setGravity(Gravity.CENTER);
          closeButton.setText("×");
          closeButton.setOnClickListener(new SliderCloseListener(alert));
          LinearLayout linearLayout = new LinearLayout(activity);
          linearLayout.setTag("appbrain.internal.AppAlertSliderManager");
          linearLayout.setOrientation(LinearLayout.HORIZONTAL);
          PlatformCompat.getInstance().setBackground(
              linearLayout, SliderManager.createBackground(backgroundColor, pressedColor));
          linearLayout.setBaselineAligned(false);
          linearLayout.setGravity(Gravity.CENTER_VERTICAL);
          linearLayout.setMinimumHeight(barHeight);
          // A width of zero with weight 1 lets the message fill all the space left beside the
          // fixed-width close button.
          linearLayout.addView(messageView,
              new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
          linearLayout.addView(closeButton,
              new LinearLayout.LayoutParams(barHeight, LinearLayout.LayoutParams.MATCH_PARENT));
          // When the alert is not clickable, taps on the bar outside the close button do nothing.
          if (alert.isClickable()) {
            linearLayout.setOnClickListener(new SliderClickListener(activity, alert));
          }
          FrameLayout.LayoutParams layoutParams =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT);
          // Pins the bar to the bottom of the content view.
          layoutParams.gravity = Gravity.BOTTOM;
          frameLayout.addView(linearLayout, layoutParams);
          // The shared list is created on first use, and it holds the bars weakly so the list
          // alone does not keep a removed bar alive.
          if (SliderManager.sliderViews == null) {
            SliderManager.sliderViews = new ArrayList();
          }
          SliderManager.sliderViews.add(new WeakReference(linearLayout));
          if (animate) {
            // The Y offset goes from 1.0 to 0.0 of the bar's own height, so the bar starts one
            // full height below its place and slides up over 200 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new SliderAnimationListener());
            linearLayout.startAnimation(translateAnimation);
          }
        }
      }
    }
  }
}
