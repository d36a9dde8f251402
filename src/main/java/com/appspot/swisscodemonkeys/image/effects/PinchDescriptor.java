/*
 * Names the pinch effect and builds a fresh PinchEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class PinchDescriptor extends ImageEffects.EffectDescriptor {

	public PinchDescriptor() {
		super("pinch");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.PinchEffect(name);
	}

}
