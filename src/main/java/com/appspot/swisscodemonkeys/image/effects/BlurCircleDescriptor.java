/*
 * Names the blur circle effect and builds a fresh BlurCircleEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class BlurCircleDescriptor extends ImageEffects.EffectDescriptor {

	public BlurCircleDescriptor() {
		super("blur circle");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.BlurCircleEffect(name);
	}

}
