/*
 * Names the tilt shift effect and builds a fresh TiltShiftEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class TiltShiftDescriptor extends ImageEffects.EffectDescriptor {

	public TiltShiftDescriptor() {
		super("tilt shift");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.TiltShiftEffect(name);
	}

}
