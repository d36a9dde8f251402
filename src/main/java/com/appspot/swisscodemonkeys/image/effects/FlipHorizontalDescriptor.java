/*
 * Names the horizontal flip effect and builds a FlipEffect with vertical set false per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class FlipHorizontalDescriptor extends ImageEffects.EffectDescriptor {

	public FlipHorizontalDescriptor() {
		super("flip horizontally");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.FlipEffect(name, false);
	}

}
