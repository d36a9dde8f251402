/*
 * Names the vertical flip effect and builds a FlipEffect with vertical set true per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class FlipVerticalDescriptor extends ImageEffects.EffectDescriptor {

	public FlipVerticalDescriptor() {
		super("flip vertically");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.FlipEffect(name, true);
	}
	
}
