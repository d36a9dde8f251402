/*
 * Builds the banner content for ScmFeatProvider: a horizontal strip holding the icon ads picked by
 * the shared IconAdLoader, followed by a close area. createView stores the time in
 * ScmFeatProvider.lastShownTime, which the provider's frequency cap reads. Each ad gets its own
 * IconClickListener. The close button forwards its click to its container, whose listener opens an
 * interstitial with mediation "scmfeatv2" and then runs the dispatch callback. The pause, resume
 * and release hooks do nothing.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.core.AdConfig;
import ads.scm.BannerView;
import app.ads.DispatchRunnable;
import app.ads.IconClickListener;
import app.core.AppProperties;
import app.core.ImageLoader;
import app.core.UiUtils;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.ads.IconAdLoader;

import java.util.List;

import display.DisplayUtils;

public final class PromoFactory implements BannerView.AdContent {
  public PromoFactory(ScmFeatProvider provider, Context context, DispatchRunnable callback) {
    this.provider = provider;
    this.context = context;
    this.callback = callback;
  }

  public final ScmFeatProvider provider;
  public final Context context;
  public final Runnable callback;

  @Override
  public void resumeView(View v) {}

  @Override
  public void releaseView(View v) {}

  @Override
  public void pauseView(View v) {}

  @Override
  public View createView() {
    // Set when the view is built, so createBanner's frequency cap counts from this moment.
    ScmFeatProvider.lastShownTime = SystemClock.elapsedRealtime();
    IconAdLoader loader;
    // The loader is created once and shared, and the class lock keeps two threads from each
    // creating one.
    synchronized (IconAdLoader.class) {
      if (IconAdLoader.instance == null) {
        IconAdLoader.instance = new IconAdLoader();
      }
      loader = IconAdLoader.instance;
    }
    // The callback goes to the loader as well as being run after the close click.
    List<IconAdLoader.AdItem> ads = loader.pickAds(context, "scmfeatv2", 2, callback);

    // The strip is 90 dp high on large screens and 50 dp otherwise, and FixedHeightLayout enforces
    // that height.
    int height = DisplayUtils.dpToPx(UiUtils.isLargeScreen(context) ? 90.0f : 50.0f);
    FixedHeightLayout layout = new FixedHeightLayout(context, height);
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    float adsWeight;
    float closeWeight;
    // The weights add up to 1: two ads take 0.375 each with 0.25 for close, one ad takes 0.6 with
    // 0.4, and with no ads the close area fills the strip.
    if (ads.size() == 2) {
      adsWeight = .75f / 2;
      closeWeight = .25f;
    } else if (ads.size() == 1) {
      adsWeight = .6f;
      closeWeight = .4f;
    } else {
      adsWeight = 0f;
      closeWeight = 1f;
    }

    for (IconAdLoader.AdItem ad : ads) {
      int padding = DisplayUtils.dpToPx(4.0f);
      ImageView icon = new ImageView(context);
      icon.setScaleType(ImageView.ScaleType.FIT_XY);
      ImageLoader imageLoader = ImageLoader.getInstance();
      synchronized (imageLoader) {
        imageLoader.requestImage(icon, ad.imageUrl, android.R.drawable.sym_def_app_icon, false, null);
      }
      // The icon is square and 16 dp shorter than the strip.
      int iconSize = height - DisplayUtils.dpToPx(16.0f);
      LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
      iconParams.rightMargin = padding;
      TextView title = new TextView(context);
      title.setText(ad.appName);
      title.setTextColor(Color.WHITE);
      // Text size scales with the strip, so a 150 px strip gives about 39.5 px text.
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3.8f);
      LinearLayout.LayoutParams titleParams =
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
      titleParams.weight = 1.0f;
      LinearLayout adLayout = new LinearLayout(context);
      adLayout.setOrientation(LinearLayout.HORIZONTAL);
      adLayout.setBackgroundResource(R.drawable.transparent_button);
      adLayout.setPadding(padding, padding, padding, padding);
      adLayout.addView(icon, iconParams);
      adLayout.addView(title, titleParams);
      adLayout.setClickable(true);
      adLayout.setFocusable(true);
      adLayout.setOnClickListener(new IconClickListener(ad));
      adLayout.setGravity(Gravity.CENTER_VERTICAL);
      LinearLayout.LayoutParams adParams =
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
      adParams.weight = adsWeight;
      adLayout.setLayoutParams(adParams);
      layout.addView(adLayout);
    }

    // Close ad
    CharSequence closeText = LocalizedStrings.get(5, AppProperties.getInstance().language);
    RelativeLayout closeLayout = new RelativeLayout(context);
    closeLayout.setGravity(Gravity.CENTER);
    Button closeButton = new Button(context);
    closeButton.setText(closeText);
    closeLayout.addView(closeButton);
    // The button's click is forwarded to closeLayout, so the button and the area around it run the
    // same handler set below.
    closeButton.setOnClickListener(new PerformClickListener(closeLayout));
    LinearLayout.LayoutParams closeParams;
    if (closeLayout.getLayoutParams() == null) {
      closeParams =
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
      closeLayout.setLayoutParams(closeParams);
    } else {
      closeParams = (LinearLayout.LayoutParams) closeLayout.getLayoutParams();
    }
    // The close area's share of the width, from the weights chosen above.
    closeParams.weight = closeWeight;
    closeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The hosting activity is looked up from the view's context to show the interstitial, and
        // the callback runs afterwards when set.
        Activity context = UiUtils.findActivity(PromoFactory.this.context);
        AdConfig config = new AdConfig();
        config.setMediationName("scmfeatv2");
        InterstitialLauncher.showInterstitial(context, config);
        if (callback != null) {
          callback.run();
        }
      }
    });
    layout.addView(closeLayout);
    return layout;
  }

  public static final class PerformClickListener implements View.OnClickListener {
    public final RelativeLayout layout;

    public PerformClickListener(RelativeLayout layout) {
      this.layout = layout;
    }

    @Override
    public void onClick(View view) {
      layout.performClick();
    }
  }

  /**
   * Linear layout whose measured height is always the given pixel value; an AT_MOST width becomes
   * EXACTLY, so the strip takes all the width offered.
   */
  public static final class FixedHeightLayout extends LinearLayout {
    public final int height;

    public FixedHeightLayout(Context context, int height) {
      super(context);
      this.height = height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
            MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
      }
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
