/*
 * Names the old effect and builds a fresh OldEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class OldDescriptor extends ImageEffects.EffectDescriptor {

	public OldDescriptor() {
		super("old");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.OldEffect(name);
	}

}
