/*
 * Names the old magazine effect and builds a fresh OldMagazineEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class OldMagazineDescriptor extends ImageEffects.EffectDescriptor {

	public OldMagazineDescriptor() {
		super("old magazine");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.OldMagazineEffect(name);
	}

}
