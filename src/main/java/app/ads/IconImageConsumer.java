package app.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.zalnonex.ads.IconAdUnit;

import app.core.ValueConsumer;

/**
 * Image callback that hides the icon ad unit when no image was loaded.
 */
public final class IconImageConsumer implements ValueConsumer {

  public final IconAdUnit iconAdUnit;

  public IconImageConsumer(IconAdUnit iconAdUnit, String iconUrl) {
    this.iconAdUnit = iconAdUnit;
  }

  @Override
  public void accept(Object value) {
    Bitmap bitmap = (Bitmap) value;
    // Only a null bitmap changes anything: the unit is hidden. A loaded bitmap leaves visibility
    // as it was.
    if (bitmap == null) {
      this.iconAdUnit.setVisibility(View.GONE);
    }
  }
}
