/*
 * Builds a compact popup screen from AlertViews and hands them to AlertLayoutFactory, which
 * returns a layout that gets a white background. The popup shows the host app's icon, a localized
 * title and message, a button that logs a click and replaces the popup by the offer wall, and a
 * cancel button that closes the popup. Slots the popup does not use get blank views or empty
 * texts, so the factory receives every slot filled.
 */
package app.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import alertview.AlertViews;
import app.core.AppProperties;

/** The SDK's small popup: offers the offer wall; the button opens it, cancel closes the popup. */
public final class AppPopupScreen extends Screen {
  public AppPopupScreen(ScreenHost host) {
    super(host);
  }

  @Override
  public View createView(Bundle arguments, Bundle savedInstanceState) {
    Context context = themedContext;
    String lang = AppProperties.getInstance().language;
    AlertViews views = new AlertViews();
    ImageView icon = new ImageView(context);
    // The icon is the host application's own launcher icon, loaded through the package manager.
    icon.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager()));
    views.icon = icon;
    views.image = new View(context);
    views.title = InterstitialScreen.text(context, LocalizedStrings.get(30, lang), 18);
    views.message = InterstitialScreen.text(context, LocalizedStrings.get(31, lang), 14);
    views.body = InterstitialScreen.text(context, "", 14);
    views.footer = InterstitialScreen.text(context, "", 14);
    Button show = new Button(context);
    show.setText(LocalizedStrings.get(32, lang));
    show.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventListeners.sendEvent(getScreenId(), EventListeners.ScreenEvent.AD_CLICKED);
        // The click event is sent first, because offerWallFor closes this screen after requesting
        // the offer wall.
        InterstitialScreen.offerWallFor(AppPopupScreen.this);
      }
    });
    views.actionButton = show;
    Button cancel = new Button(context);
    cancel.setText(LocalizedStrings.get(23, lang));
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        close();
      }
    });
    views.leftButton = cancel;
    // The popup has one action button and one cancel button, so the right button, button row and
    // image slots get empty views.
    views.rightButton = new View(context);
    views.buttonRow = new LinearLayout(context);
    LinearLayout layout = new AlertLayoutFactory().buildCompactLayout(themedContext, views);
    layout.setBackgroundColor(Color.WHITE);
    return layout;
  }

  @Override
  public String getScreenName() {
    return "app_popup";
  }
}
