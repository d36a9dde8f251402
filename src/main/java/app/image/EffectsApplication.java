/*
 * Application setup that runs after the base onCreate. It registers the feature provider, tags
 * upgrade dialogs with a string resource, and initializes AppBrainInitializer and the image
 * effects with this context.
 */
package app.image;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;

import app.core.UpgradeDialog;
import app.interstitial.AppBrainInitializer;
import app.interstitial.ScmFeatProvider;
import app.lifecycle.BaseApplication;

public class EffectsApplication extends BaseApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    ScmFeatProvider.registerFeature();
    UpgradeDialog.setSessionTag(getString(R.string.extraEmailLine));
    AppBrainInitializer.initialize(this);
    ImageEffects.init(this);
  }
}
