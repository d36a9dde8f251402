/*
 * Names the vertical mirror effect and builds a MirrorEffect with vertical set true per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class MirrorVerticalDescriptor extends ImageEffects.EffectDescriptor {

	public MirrorVerticalDescriptor() {
		super("mirror vertically");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.MirrorEffect(name, true);
	}

}
