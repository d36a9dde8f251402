/*
 * Names the sepia effect and builds a fresh SepiaEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class SepiaDescriptor extends ImageEffects.EffectDescriptor {

	public SepiaDescriptor() {
		super("sepia");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.SepiaEffect(name);
	}

}
