/*
 * Base class for banner sources. Subclasses build ad content in createBanner, which the load tasks
 * call off the main thread, and may read their own options in loadSettings, which does nothing
 * here. getAdHeight gives the height that BannerView.onMeasure uses as a lower bound.
 */
package ads.scm;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.DispatchRunnable;
import app.core.UiUtils;
import display.DisplayUtils;

public abstract class BannerProvider {
  public final Context context;

  public BannerProvider(Context context) {
    this.context = context;
  }

  public void loadSettings(JSONObject json) throws JSONException {
  }

  public abstract BannerView.AdContent createBanner(Context context, AdSize adSize, DispatchRunnable callback);

  public int getAdHeight(Context context) {
      // 50 dp converted to pixels, or 90 dp on large screens.
      return DisplayUtils.dpToPx(UiUtils.isLargeScreen(context) ? 90 : 50);
  }

  /**
   * Width and height requested from a provider; BannerView passes pixel values from its settings,
   * where 0 means unset.
   */
  public static final class AdSize {
    public final int width;
    public final int height;
    public AdSize(int width, int height){
      this.width = width;
      this.height = height;
    }
  }
}
