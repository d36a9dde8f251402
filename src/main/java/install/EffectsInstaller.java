/*
 * Gives the install hook a body that calls ImageEffects.registerAll and takes nothing from the
 * passed Context.
 */
package install;

import android.content.Context;

import com.appspot.swisscodemonkeys.image.effects.ImageEffects;

/**
 * Run by ImageEffects.init: registers the effect descriptors by name.
 */
public final class EffectsInstaller {
	public final void install(Context context) {
		ImageEffects.registerAll();
	}
}
