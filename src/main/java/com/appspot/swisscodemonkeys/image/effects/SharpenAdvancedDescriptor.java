/*
 * Names the sharpen advanced effect and builds a fresh AdvancedSharpenEffect with that name per
 * call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class SharpenAdvancedDescriptor extends ImageEffects.EffectDescriptor {

	public SharpenAdvancedDescriptor() {
		super("sharpen advanced");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.AdvancedSharpenEffect(name);
	}

}
