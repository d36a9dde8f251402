/*
 * Names the hue & saturation effect and builds a fresh HueSaturationEffect with that name per
 * call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class HueSaturationDescriptor extends ImageEffects.EffectDescriptor {

	public HueSaturationDescriptor() {
		super("hue & saturation");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.HueSaturationEffect(name);
	}

}
