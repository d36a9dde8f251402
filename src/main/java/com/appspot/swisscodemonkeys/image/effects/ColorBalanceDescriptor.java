/*
 * Names the color balance effect and builds a fresh ColorBalanceEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ColorBalanceDescriptor extends ImageEffects.EffectDescriptor {

	public ColorBalanceDescriptor() {
		super("color balance");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ColorBalanceEffect(name);
	}

}
