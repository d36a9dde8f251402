/*
 * Names the infrared effect and builds a fresh InfraredEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class InfraredDescriptor extends ImageEffects.EffectDescriptor {

	public InfraredDescriptor() {
		super("infrared");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.InfraredEffect(name);
	}

}
