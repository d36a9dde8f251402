/*
 * Names the color rotate effect and builds a fresh ColorRotateEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ColorRotateDescriptor extends ImageEffects.EffectDescriptor {

	public ColorRotateDescriptor() {
		super("color rotate");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ColorRotateEffect(name);
	}

}
