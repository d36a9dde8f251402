/*
 * Names the color_accent effect and builds a fresh ColorAccentEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ColorAccentDescriptor extends ImageEffects.EffectDescriptor {

	public ColorAccentDescriptor() {
		super("color_accent");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ColorAccentEffect(name);
	}

}
