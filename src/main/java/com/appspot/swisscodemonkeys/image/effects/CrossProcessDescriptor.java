/*
 * Names the cross process effect and builds a fresh CrossProcessEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class CrossProcessDescriptor extends ImageEffects.EffectDescriptor {

	public CrossProcessDescriptor() {
		super("cross process");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.CrossProcessEffect(name);
	}

}
