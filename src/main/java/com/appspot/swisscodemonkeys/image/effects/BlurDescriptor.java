/*
 * Names the blur effect and builds a fresh BlurEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class BlurDescriptor extends ImageEffects.EffectDescriptor {

	public BlurDescriptor() {
		super("blur");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.BlurEffect(name);
	}

}
