/*
 * Names the boost dark effect and builds a fresh BoostDarkEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class BoostDarkDescriptor extends ImageEffects.EffectDescriptor {

	public BoostDarkDescriptor() {
		super("boost dark");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.BoostDarkEffect(name);
	}

}
