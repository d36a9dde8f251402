/*
 * Names the thermal effect and builds a fresh ThermalEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ThermalDescriptor extends ImageEffects.EffectDescriptor {

	public ThermalDescriptor() {
		super("thermal");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ThermalEffect(name);
	}

}
