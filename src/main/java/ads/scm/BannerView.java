/*
 * Hosts one banner, loading it through a provider and settings held in the shared SettingsCache.
 * Attach, detach, visibility changes and activity resume all call refresh. refresh either starts a
 * BannerLoadTask or, when the view is detached or hidden, cancels pending work and releases the
 * current banner. The loaded settings also drive onMeasure and the top and bottom margins. The
 * view listens to the host activity's lifecycle to pause and resume the banner and any WebViews
 * inside it.
 */
package ads.scm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.core.BackgroundTask;
import app.core.PreferenceHost;
import app.core.Preconditions;
import app.core.UiUtils;
import app.core.UpgradeDialog;
import app.overlay.DeferredAction;
import config.ConfigState;
import display.DisplayUtils;

public final class BannerView extends FrameLayout implements UpgradeDialog.ActivityCallbacks {

  /**
   * One cache shared by every BannerView, so settings and providers loaded by one view are reused
   * by others with the same keys.
   */
  public final SettingsCache settingsCache = SettingsCache.INSTANCE;
  /**
   * Lowest height the view measures to when no positive height is configured: 50 dp, or 90 dp on
   * large screens, in pixels.
   */
  public final int minHeight;
  public final String settingsKey;
  public final String providerKey;
  public final DeferredAction refreshRunnable = new DeferredAction(this, 1);
  /**
   * Null until refresh reads it from the cache, and null again after the view is detached or
   * hidden; onMeasure and applyMargins then use defaults.
   */
  public SettingsCache.CachedSettings settings;
  /** True while the host activity is paused. */
  public boolean paused;
  /**
   * The content whose view is child 0. Only BannerLoadTask sets it, after adding that view, and it
   * is used to release, pause and resume that child.
   */
  public AdContent adContent;
  /**
   * The task in flight, if any; BannerLoadTask compares itself with this field to tell whether its
   * result is still wanted.
   */
  public BackgroundTask<Void, Void, AdContent> loadTask;
  public boolean attached;

  public BannerView(Context context) {
    super(context, null, 0);
    // In the layout editor the display density is set from resources so that dpToPx below gives
    // sensible sizes.
    if (isInEditMode()) {
      Resources resources = getContext().getResources();
      if (resources != null) {
        DisplayUtils.density = resources.getDisplayMetrics().density;
      }
    }
    // Only a host activity that is a PreferenceHost can deliver lifecycle callbacks; with any
    // other host, pause and resume are not received.
    Activity activity = UiUtils.findActivity(getContext());
    lifecycleHost = activity instanceof PreferenceHost
        ? (PreferenceHost) activity
        : null;
    minHeight = DisplayUtils.dpToPx(UiUtils.isLargeScreen(context) ? 90 : 50);

    providerKey = SettingsCache.DEFAULT_SCM_KEY;
    settingsKey = SettingsCache.DEFAULT_SCM_SETTINGS_KEY;

    // The editor shows a gray placeholder labelled with the provider key instead of an ad.
    if (isInEditMode()) {
      TextView textView = new TextView(getContext());
      textView.setText(BannerView.class.getSimpleName() + ": " + SettingsCache.DEFAULT_SCM_KEY);
      textView.setTextSize(12);
      textView.setTextColor(Color.BLACK);
      textView.setBackgroundColor(Color.LTGRAY);
      textView.setGravity(Gravity.CENTER);
      addView(textView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    } else {
      setFocusable(true);
      setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
      setClickable(true);
    }
  }

  /**
   * Refreshes the banner: while attached and visible, loads the settings if needed and starts
   * loading a banner; otherwise releases the current banner.
   */
  public final void refresh() {
    // Nothing is loaded in edit mode.
    if (isInEditMode()) {
      return;
    }
    // Loading happens only while attached and visible; anything else takes the release branch
    // below.
    if (attached && getVisibility() == View.VISIBLE) {
      // One banner at a time: no new load while paused, while a task is in flight, or while
      // content is shown.
      if (paused || loadTask != null || adContent != null) {
        return;
      }
      // Drops a pending scheduled refresh, since a load starts now.
      removeCallbacks(refreshRunnable);

      Context context = getContext();
      long now = System.currentTimeMillis();
      // Settings and provider are reread when either is missing, when the last fetch is more than
      // 600,000 ms old, or when the config changed after it. Because lastFetch starts at 0, the
      // first check finds the data expired.
      boolean needsLoad = !settingsCache.providers.containsKey(providerKey)
          || !settingsCache.settings.containsKey(settingsKey);
      needsLoad |= now > (settingsCache.lastFetch + 1000 * 60 * 10); // Expired: older than 10 minutes
      needsLoad |= ConfigState.lastUpdateTime > settingsCache.lastFetch;
      if (needsLoad) {
        try {
          JSONObject settingsJson = new JSONObject(SettingsCache.getStringSetting(context, settingsKey,
              SettingsCache.DEFAULT_SCM_SETTINGS_KEY));
          // The "refresh" value is in seconds, so 30 becomes 30,000 ms. Size and margin values are
          // dp converted to pixels, with 0 for a missing key.
          long refreshInterval = settingsJson.getInt("refresh") * 1000L;
          int width = SettingsCache.getIntSetting("width", settingsJson);
          int height = SettingsCache.getIntSetting("height", settingsJson);
          int marginTop = SettingsCache.getIntSetting("marginTop", settingsJson);
          int marginBottom = SettingsCache.getIntSetting("marginBottom", settingsJson);
          settingsCache.settings.put(settingsKey,
              new SettingsCache.CachedSettings(width, height, marginTop, refreshInterval, marginBottom));
        } catch (Exception e) {
          Preconditions.logWarning("scmview settings", e);
          // Any failure above, such as an unparsable string or a missing "refresh" key, stores
          // zero sizes and margins with a refresh interval of 36,000,000 ms, which is 10 hours.
          settingsCache.settings.put(settingsKey,
              new SettingsCache.CachedSettings(0, 0, 0, 10 * 60 * 60 * 1000, 0));
        }
        try {
          JSONObject jsonObject = new JSONObject(SettingsCache.getStringSetting(context, providerKey,
              SettingsCache.DEFAULT_SCM_KEY));
          BannerProvider provider = ProviderFactory.create(context, jsonObject);
          settingsCache.providers.put(providerKey, provider);
        } catch (Exception e) {
          Preconditions.logWarning("scmview provider config", e);
          // A provider config that fails to parse or build is replaced by the fallback provider,
          // so the get below still finds one.
          settingsCache.providers.put(providerKey, new ProviderFactory.FallbackProvider(context));
        }
        // Recorded only after both entries are stored, so the expiry check counts from a complete
        // fetch.
        settingsCache.lastFetch = now;
      }
      settings = settingsCache.settings.get(settingsKey);
      // Pushes the new margins into the current layout params.
      applyMargins(getLayoutParams());

      BannerProvider provider = settingsCache.providers.get(providerKey);
      BannerProvider.AdSize size = new BannerProvider.AdSize(settings.width, settings.height);
      // Assigned before execute so the task sees itself as current when it finishes.
      loadTask = new BannerLoadTask(this, provider, size);
      loadTask.execute(new Void[0]);
    } else {
      // Detached or hidden: cancels the scheduled refresh and orphans any running task so
      // BannerLoadTask ignores its result. It also releases the shown banner view.
      removeCallbacks(refreshRunnable);
      loadTask = null;
      settings = null;
      if (adContent != null) {
        adContent.releaseView(getChildAt(0));
        adContent = null;
        removeAllViews();
      }
    }
  }

  @Override
  public final void onMeasure(int widthSpec, int heightSpec) {
    // A configured width forces an exact width; otherwise the parent's width spec is kept. Height
    // is the configured height or minHeight, raised to the provider's ad height. For example, with
    // no height set, minHeight 50 dp and a provider reporting 90 dp, the view measures 90 dp tall.
    int realWidth = settings == null || settings.width <= 0 ? 0 : settings.width;
    int realHeight = settings == null || settings.height <= 0 ? minHeight : settings.height;
    if (realWidth > 0) {
      widthSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
    }
    BannerProvider provider = settingsCache.providers.get(providerKey);
    if (provider != null) {
      int adHeight = provider.getAdHeight(getContext());
      realHeight = Math.max(adHeight, realHeight);
    }
    // Height is always exact, whatever the parent asked for.
    heightSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
    super.onMeasure(widthSpec, heightSpec);
  }

  /**
   * Only MarginLayoutParams receive margins; other params pass through unchanged. It calls
   * super.setLayoutParams directly, so the override below does not recurse.
   */
  public final void applyMargins(ViewGroup.LayoutParams params) {
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
      layoutParams.topMargin = settings == null ? 0 : settings.marginTop;
      layoutParams.bottomMargin = settings == null ? 0 : settings.marginBottom;
    }
    super.setLayoutParams(params);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    // Every layout params object set on this view gets the configured margins.
    applyMargins(params);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Making the view visible can start a load; hiding it releases the banner.
    refresh();
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    // Registers for pause and resume callbacks for as long as the view is attached.
    if (lifecycleHost != null) {
      lifecycleHost.addListener(this);
    }
    // Clears a pause flag that may be left over from an earlier attachment.
    paused = false;
    refresh();
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    if (lifecycleHost != null) {
      lifecycleHost.removeListener(this);
    }
    // With attached false, refresh takes the release branch.
    refresh();
  }

  /**
   * Recursively calls onPause on every WebView below the given group; resumeWebViews mirrors it
   * with onResume.
   */
  public static void pauseWebViews(ViewGroup view) {
    for (int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      if (child instanceof WebView) {
        ((WebView) child).onPause();
      } else if (child instanceof ViewGroup) {
        pauseWebViews((ViewGroup) child);
      }
    }
  }

  public static void resumeWebViews(ViewGroup view) {
    for (int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      if (child instanceof WebView) {
        ((WebView) child).onResume();
      } else if (child instanceof ViewGroup) {
        resumeWebViews((ViewGroup) child);
      }
    }
  }

  @Override
  public final void onCreate() {
  }

  @Override
  public final void onStart() {
  }

  @Override
  public final void onPause() {
    // Keeps refresh from starting loads until onResume clears the flag.
    paused = true;
    pauseWebViews(this);
    if (adContent != null) {
      adContent.pauseView(getChildAt(0));
    }
  }

  @Override
  public final void onStop() {
  }

  @Override
  public final void onRestart() {
  }

  @Override
  public final void onResume() {
    paused = false;
    // refresh runs first, then the existing banner and its WebViews are resumed.
    refresh();
    resumeWebViews(this);
    if (adContent != null) {
      adContent.resumeView(getChildAt(0));
    }
  }

  @Override
  public final void onDestroy() {
  }

  public final PreferenceHost lifecycleHost;

  /**
   * Ad content from a provider: creates its view once loaded, and is told when that view is
   * released, paused or resumed.
   */
  public interface AdContent {
      public View createView();

      public void releaseView(View view);

      public void pauseView(View view);

      public void resumeView(View view);
  }

}
