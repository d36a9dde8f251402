/*
 * Builds the interstitial screen's views into LayoutViews and lets InterstitialLayoutFactory
 * arrange them in a wide or a centered layout. The layout gets a background of a white layer plus
 * a radial glow, and LayoutListener receives the screen and its call-to-action button once layout
 * happens. Clicks end in offerWallFor, which reads the host's "intlop" options and "src"
 * placement, shows the offer wall and closes this screen. AppPopupScreen reuses offerWallFor and
 * the text helper.
 */
package app.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppProperties;
import display.DisplayUtils;
import layouts.LayoutViews;
import proto.Placement;

/**
 * The SDK's interstitial screen: invites to the offer wall. Its button opens the offer wall, the
 * cross closes it; a glow behind the button draws the eye.
 */
public final class InterstitialScreen extends Screen {
  /** The offer wall that the interstitial leads to, loaded ahead (OfferWallPreloadTask). */
  public static final class Holder {
    public OfferWallPreloader loader;
  }

  public LayerDrawable backgroundLayers;
  public View contentView;

  public InterstitialScreen(ScreenHost host) {
    super(host);
  }

  @Override
  public View createView(Bundle arguments, Bundle savedInstanceState) {
    Context context = themedContext;
    String lang = AppProperties.getInstance().language;
    LayoutViews v = new LayoutViews();
    Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    crossPaint.setColor(Color.WHITE);
    crossPaint.setStrokeWidth(DisplayUtils.dp(2.0F));
    CrossDrawable cross = new CrossDrawable(new OvalShape(), crossPaint);
    cross.getPaint().setColor(Color.GRAY);
    // ImageView draws nothing for a drawable without a size, and a ShapeDrawable has none of its own.
    cross.setIntrinsicWidth(DisplayUtils.dp(32.0F));
    // The 32 dp intrinsic size is also used for the close button's requested minimum width and
    // height below.
    cross.setIntrinsicHeight(DisplayUtils.dp(32.0F));
    ImageView close = new ImageView(context);
    close.setImageDrawable(cross);
    close.setMinimumWidth(DisplayUtils.dp(32.0F));
    close.setMinimumHeight(DisplayUtils.dp(32.0F));
    close.setOnClickListener(new CloseClickListener(this));
    v.closeButton = close;
    Button cta = new Button(context);
    cta.setText(LocalizedStrings.get(32, lang));
    cta.setOnClickListener(new ClickDelegate(this));
    v.ctaButton = cta;
    v.titleText = text(context, LocalizedStrings.get(30, lang), 22);
    v.bodyText = text(context, LocalizedStrings.get(31, lang), 16);
    ImageView icon = new ImageView(context);
    icon.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager()));
    v.iconImage = icon;
    v.descriptionText = text(context, "", 14);
    v.footerText = text(context, "", 12);
    v.disclaimerText = text(context, "", 10);
    v.adLabel = text(context, LocalizedStrings.get(33, lang), 10);
    v.sponsorLabel = text(context, "", 10);
    InterstitialLayoutFactory factory = new InterstitialLayoutFactory();
    // isWide decides between the two layouts, and both receive the same filled LayoutViews.
    View layout = factory.isWide() ? factory.buildWideLayout(themedContext, v) : factory.buildCenteredLayout(themedContext, v);
    GradientDrawable glow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
    glow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    glow.setGradientRadius(DisplayUtils.dp(150.0F));
    glow.setColors(new int[] {0x6633B5E5, 0x0033B5E5});
    // The glow starts fully transparent. backgroundLayers stays on the screen, so LayoutListener,
    // which is given this screen, can reach it.
    glow.setAlpha(0);
    backgroundLayers = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.WHITE), glow});
    layout.setBackground(backgroundLayers);
    layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, cta));
    contentView = layout;
    return layout;
  }

  /**
   * Shared text factory for the ad screens: dark gray text, with the size in sp because
   * setTextSize with a single argument uses sp.
   */
  static TextView text(Context context, String text, int sizeSp) {
    TextView view = new TextView(context);
    view.setText(text);
    view.setTextSize(sizeSp);
    view.setTextColor(Color.DKGRAY);
    return view;
  }

  @Override
  public String getScreenName() {
    return "interstitial";
  }

  /** The listener id that this screen's events go to. */
  public int getEventSource() {
    return getScreenId();
  }

  public static void onTargetClicked(InterstitialScreen target) {
    EventListeners.sendEvent(target.getEventSource(), EventListeners.ScreenEvent.AD_CLICKED);
    // The click event is sent before showOfferWall, which closes this screen.
    showOfferWall(target);
  }

  public static void showOfferWall(InterstitialScreen target) {
    offerWallFor(target);
  }

  /** Replaces the screen by the offer wall, shown for the same reason. */
  public static void offerWallFor(Screen screen) {
    Bundle args = screen.host.getArguments();
    // A missing "src" reads as -1; when fromId returns null for the value, the offer wall is shown
    // with the placement SKIPPED_INTERSTITIAL.
    Placement reason = Placement.fromId(args.getInt("src", -1));
    ViewUtils.showRequest(screen.getActivity(), new ViewUtils.Request(
        (InterstitialOptions) args.getSerializable("intlop"), reason == null ? Placement.SKIPPED_INTERSTITIAL : reason));
    // The screen closes right after the request, so the offer wall takes its place.
    screen.close();
  }
}
