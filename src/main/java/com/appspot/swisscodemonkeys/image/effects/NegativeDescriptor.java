/*
 * Names the negative effect and builds a fresh NegativeEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class NegativeDescriptor extends ImageEffects.EffectDescriptor {

	public NegativeDescriptor() {
		super("negative");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.NegativeEffect(name);
	}

}
