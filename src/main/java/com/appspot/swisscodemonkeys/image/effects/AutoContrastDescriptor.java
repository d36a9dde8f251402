/*
 * Names the auto contrast effect and builds a fresh AutoContrastEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class AutoContrastDescriptor extends ImageEffects.EffectDescriptor {

	public AutoContrastDescriptor() {
		super("auto contrast");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.AutoContrastEffect(name);
	}

}
