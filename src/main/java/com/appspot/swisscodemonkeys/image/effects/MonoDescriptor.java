/*
 * Names the mono effect and builds a fresh MonoEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class MonoDescriptor extends ImageEffects.EffectDescriptor {

	public MonoDescriptor() {
		super("mono");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.MonoEffect(name);
	}

}
