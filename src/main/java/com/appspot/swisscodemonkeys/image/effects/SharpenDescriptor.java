/*
 * Names the sharpen effect and builds a fresh SharpenEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class SharpenDescriptor extends ImageEffects.EffectDescriptor {

	public SharpenDescriptor() {
		super("sharpen");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.SharpenEffect(name);
	}

}
