/*
 * Names the lomo effect and builds a fresh LomoEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class LomoDescriptor extends ImageEffects.EffectDescriptor {

	public LomoDescriptor() {
		super("lomo");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.LomoEffect(name);
	}

}
