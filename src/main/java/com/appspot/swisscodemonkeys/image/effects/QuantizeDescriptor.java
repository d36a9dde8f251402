/*
 * Names the quantize effect and builds a fresh QuantizeEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class QuantizeDescriptor extends ImageEffects.EffectDescriptor {

	public QuantizeDescriptor() {
		super("quantize");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.QuantizeEffect(name);
	}

}
