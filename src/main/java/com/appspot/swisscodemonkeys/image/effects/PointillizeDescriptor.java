/*
 * Names the pointillize effect and builds a fresh PointillizeEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class PointillizeDescriptor extends ImageEffects.EffectDescriptor {

	public PointillizeDescriptor() {
		super("pointillize");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.PointillizeEffect(name);
	}

}
