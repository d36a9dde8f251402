/*
 * Names the gaussian blur effect and builds a fresh GaussianBlurEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class GaussianBlurDescriptor extends ImageEffects.EffectDescriptor {

	public GaussianBlurDescriptor() {
		super("gaussian blur");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.GaussianBlurEffect(name);
	}

}
