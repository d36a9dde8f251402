/*
 * Names the contrast & brightness effect and builds a fresh ContrastBrightnessEffect with that
 * name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ContrastBrightnessDescriptor extends ImageEffects.EffectDescriptor {

	public ContrastBrightnessDescriptor() {
		super("contrast & brightness");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ContrastBrightnessEffect(name);
	}

}
