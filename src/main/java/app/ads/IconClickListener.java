/*
 * Forwards any click to the clickHandler of the AdItem given at construction, and ignores the
 * clicked view.
 */
package app.ads;

import android.view.View;

import com.zalnonex.ads.IconAdLoader;

/**
 * Click listener for an icon ad.
 */
public final class IconClickListener implements View.OnClickListener {

  public final IconAdLoader.AdItem target;

  public IconClickListener(IconAdLoader.AdItem target) {
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    target.clickHandler.run();
  }
}
