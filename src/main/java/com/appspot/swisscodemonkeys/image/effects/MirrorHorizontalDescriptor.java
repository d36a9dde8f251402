/*
 * Names the horizontal mirror effect and builds a MirrorEffect with vertical set false per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class MirrorHorizontalDescriptor extends ImageEffects.EffectDescriptor {

	public MirrorHorizontalDescriptor() {
		super("mirror horizontally");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.MirrorEffect(name, false);
	}

}
