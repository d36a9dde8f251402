/*
 * Names the orton effect and builds a fresh OrtonEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class OrtonDescriptor extends ImageEffects.EffectDescriptor {

	public OrtonDescriptor() {
		super("orton");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.OrtonEffect(name);
	}
	
}
