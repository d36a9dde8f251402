/*
 * Defines the base type for ad screens shown inside a host, plus the holder that drives them.
 * ScreenHolder.create picks a concrete screen from the "screen" argument, builds its view, and
 * reports CREATED or CREATION_FAILED to EventListeners under the "aid" argument. Pause, resume and
 * destroy are forwarded to the screen's hooks. Dismissal is reported at most once per screen
 * through notifyDismissed, and only once the host is closed. wrapView gives a screen's view a
 * frame or a rounded background, then places it in a padded container.
 */
package app.interstitial;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import display.DisplayUtils;
import app.core.PlatformCompat;
import app.core.Preconditions;
import app.core.UiUtils;
import app.core.ValueConsumer;

/**
 * Base class for a screen shown by a {@link ScreenHost}; its lifecycle is driven by {@link ScreenHolder}.
 */
public abstract class Screen {
  /**
   * Called with each newly created screen, but not with one recreated from saved state.
   */
  public static ValueConsumer<Screen> createdCallback;
  /**
   * Set by notifyDismissed so that DISMISSED is sent at most once per screen.
   */
  public boolean dismissed;
  public final ScreenHost host;
  public final ContextThemeWrapper themedContext;

  public Screen(ScreenHost host) {
    this.host = host;
    Activity activity = host.getActivity();
    themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
    // The screen name feeds a debug event with code 14, like the pause, resume and destroy events.
    new Debug.Event(14, getScreenName() + "_create").send();
  }

  public final Activity getActivity() {
    return host.getActivity();
  }

  public final int getScreenId() {
    // Gives -1 when there is no "aid" argument, and EventListeners.sendEvent ignores that id.
    return host.getArguments().getInt("aid", -1);
  }

  /*
   * Create the view. A themed context (this.themedContext) is available.
   */
  public abstract View createView(Bundle arguments, Bundle savedInstanceState);

  /** The view that createView made, once the holder has it. */
  public final View getView() {
    return view;
  }

  private View view;

  /*
   * Called when the screen gets resumed.
   */
  public void onResumed() {
  }

  /*
   * Called when the screen gets paused.
   */
  public void onPaused() {
  }

  public void onDestroyed() {
  }

  public void onSaveState(Bundle out) {
  }

  public final void saveState(Bundle out) {
    onSaveState(out);
  }

  /** The host stopped: a closed host has dismissed its screen. */
  public static void stop(Screen screen) {
    // Goes through notifyDismissed, so nothing is sent unless the host is already closed.
    notifyDismissed(screen);
  }

  public abstract String getScreenName();

  /**
   * True when the screen used the back press itself; such a screen also counts as active.
   */
  public boolean onBackPressed() {
    return false;
  }

  public View getOverlayView() {
    return null;
  }

  public final boolean isHostClosed() {
    return host.isClosed();
  }

  /**
   * Closes the host unless it is already closed.
   */
  public void close() {
    if (!host.isClosed()) {
      host.close();
    }
  }

  public interface ScreenHost {

    boolean isClosing();

    Bundle getArguments();

    boolean isClosed();

    boolean isHostActive();

    Activity getActivity();

    void close();
  }


  /**
   * Wraps the screen shown by a host and forwards the host's lifecycle to it.
   */
  public static final class ScreenHolder {
    public Screen screen;
    public ScreenHost host;
    public long startTime;

    public final View create(ScreenHost host, Bundle savedInstanceState) {
      this.host = host;

      // A disabled feature fails creation at once and returns an empty placeholder view instead of
      // null.
      if (!PromoFeatures.instance.isEnabled()) {
        // We are not supposed to show ads.
        EventListeners.sendEvent(host.getArguments().getInt("aid", -1),
            EventListeners.ScreenEvent.CREATION_FAILED);
        screen = null;
        return new View(host.getActivity());
      }

      // A closing host gets a placeholder without any event being sent.
      if (host.isClosing()) {
        screen = null;
        return new View(host.getActivity());
      }

      // An unknown or missing screen type leaves screen null and reports CREATION_FAILED.
      String screenType = host.getArguments().getString("screen");
      if ("interstitial".equals(screenType)) {
        screen = new InterstitialScreen(host);
      } else if ("offerwall".equals(screenType)) {
        screen = new OfferwallScreen(host);
      } else if ("app_popup".equals(screenType)) {
        screen = new AppPopupScreen(host);
      } else if ("redirect".equals(screenType)) {
        screen = new RedirectScreen(host);
      } else {
        screen = null;
      }
      if (screen == null) {
        EventListeners.sendEvent(host.getArguments().getInt("aid", -1),
            EventListeners.ScreenEvent.CREATION_FAILED);
        return new View(host.getActivity());
      }

      View view;
      // Exceptions from createView are logged and then handled like a null view.
      try {
        view = screen.createView(host.getArguments(), savedInstanceState);
      } catch (Exception e) {
        Preconditions.logWarning("Creating AppBrainScreen", e);
        view = null;
      }
      if (view == null) {
        EventListeners.sendEvent(host.getArguments().getInt("aid", -1),
            EventListeners.ScreenEvent.CREATION_FAILED);
        screen = null;
        return new View(host.getActivity());
      }
      screen.view = view;
      // Only a fresh start records the time, calls createdCallback and sends CREATED. A recreation
      // reads StartTime back from the saved state, so the app popup window in isActive keeps
      // counting from the first start.
      if (savedInstanceState == null) {
        startTime = SystemClock.elapsedRealtime();
        ValueConsumer<Screen> callback = Screen.createdCallback;
        if (callback != null) {
          callback.accept(screen);
        }
        EventListeners.sendEvent(host.getArguments().getInt("aid", -1),
            EventListeners.ScreenEvent.CREATED);
      } else {
        startTime = savedInstanceState.getLong("StartTime");
      }
      return view;
    }

    public final void destroy() {
      if (screen != null) {
        // destroy and pause both try notifyDismissed first, so DISMISSED goes out at whichever of
        // them comes first after the host closes.
        notifyDismissed(screen);
        new Debug.Event(14, "destroy_" + screen.getScreenName()).send();
        screen.onDestroyed();
      }
    }

    public final View createScreenView(ScreenHost host, Bundle savedInstanceState) {
      return create(host, savedInstanceState);
    }

    /** True when the screen took the back press itself. */
    public final boolean handleBackPressed() {
      return screen != null && screen.onBackPressed();
    }

    public final boolean isActive() {
      if (screen == null) {
        return false;
      }
      // onBackPressed is called here as well, so any effect it has also happens when only activity
      // is queried.
      if (screen.onBackPressed()) {
        return true;
      }
      if (!screen.isAppPopup()) {
        return false;
      }
      // App popups stay active for a limited time after being started.
      long time = SystemClock.elapsedRealtime();
      // The window length comes from RemoteSettings key "bbt", with 3000 passed along. For a delay
      // of 3000 and a startTime of 10000, the popup counts as active while elapsedRealtime is
      // below 13000.
      long delay = RemoteSettings.getInt(3000, "bbt");
      return time < startTime + delay;
    }

    public final void pause() {
      if (screen != null) {
        notifyDismissed(screen);
        new Debug.Event(14, "pause_" + screen.getScreenName()).send();
        screen.onPaused();
      }
    }

    public final void resume() {
      if (screen == null) {
        // A missing screen is expected only when the feature is disabled, and the host is closed
        // in either case.
        Preconditions.check("Resume AppBrainScreen without screen set while SDK enabled",
            !PromoFeatures.instance.isEnabled());
        host.close();
      } else {
        String event = new StringBuilder("resume_").append(screen.getScreenName()).toString();
        new Debug.Event(14, event).send();
        screen.onResumed();
      }
    }
  }

  public boolean isAppPopup() {
    return this instanceof AppPopupScreen;
  }

  /**
   * Sends nothing while the host is still open, so a later pause or destroy can still report the
   * dismissal.
   */
  public static void notifyDismissed(Screen screen) {
    if (!screen.dismissed && screen.isHostClosed()) {
      screen.dismissed = true;
      EventListeners.sendEvent(screen.getScreenId(), EventListeners.ScreenEvent.DISMISSED);
    }
  }

  /**
   * Sets a 288 dp minimum width, then either frames the view with a border or rounds its own
   * background, and wraps the result in a padded container from ViewUtils.createContainer.
   */
  public static RelativeLayout wrapView(View result) {
    // This prevents the container from becoming too small
    result.setMinimumWidth(DisplayUtils.dp(288.0F));

    int style = SdkOptions.get().style;
    FrameLayout boxView;
    // Styles 0 and 1 mean no frame. Any other value is the border width in dp, also used as the
    // margin and, divided by 4, as the corner radius, so style 8 gives an 8 dp stroke with 2 dp
    // corners.
    if (style != 0 && style != 1) {
      // Draw a border in the configured color around the view.
      int color = SdkOptions.get().color;
      int margin = DisplayUtils.dp(style);
      ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.setMargins(margin, margin, margin, margin);
      GradientDrawable drawable = new GradientDrawable();
      drawable.setStroke(margin, color);
      drawable.setCornerRadius(margin / 4f);
      boxView = new FrameLayout(result.getContext());
      PlatformCompat.getInstance().setBackground(boxView, drawable);
      boxView.addView(result, layoutParams);
    } else {
      boxView = null;
    }

    if (boxView != null) {
      result = boxView;
    } else {
      // Only the first layer of a LayerDrawable is looked at. A ColorDrawable found there replaces
      // the view's whole background with a GradientDrawable of the same color, so that it can take
      // a 2 dp corner radius.
      Drawable background = result.getBackground();
      if (background instanceof LayerDrawable) {
        LayerDrawable layerDrawable = (LayerDrawable) background;
        if (layerDrawable.getNumberOfLayers() > 0) {
          background = layerDrawable.getDrawable(0);
        }
      }
      if (background instanceof ColorDrawable) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(((ColorDrawable) background).getColor());
        PlatformCompat.getInstance().setBackground(result, gradientDrawable);
        background = gradientDrawable;
      }
      if (background instanceof GradientDrawable) {
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        gradientDrawable.setCornerRadius(DisplayUtils.dp(2.0F));
      }
    }

    boolean largeScreen = UiUtils.isLargeScreen(result.getContext());
    // Padding is 32 dp on large screens; otherwise it is 16 dp when the smallest width is at least
    // 360 dp, and 8 dp below that.
    float padding = largeScreen ? 32.0F : result.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 360 ? 16.0F : 8.0F;
    int paddingPx = DisplayUtils.dp(padding);

    RelativeLayout container = ViewUtils.createContainer(result, null);
    container.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    return container;
  }
}
