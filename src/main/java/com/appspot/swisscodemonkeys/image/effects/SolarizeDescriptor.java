/*
 * Names the solarize effect and builds a fresh SolarizeEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class SolarizeDescriptor extends ImageEffects.EffectDescriptor {

	public SolarizeDescriptor() {
		super("solarize");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.SolarizeEffect(name);
	}

}
