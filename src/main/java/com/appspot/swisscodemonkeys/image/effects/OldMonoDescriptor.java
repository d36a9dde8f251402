/*
 * Names the old mono effect and builds a fresh OldMonoEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class OldMonoDescriptor extends ImageEffects.EffectDescriptor {

	public OldMonoDescriptor() {
		super("old mono");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.OldMonoEffect(name);
	}

}
