/*
 * Describes a named effect that carries a fixed overlay effect given at construction.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class BlendEffect extends ImageEffects.EffectDescriptor {
	public BlendEffect(String name, BlendModes overlay) {
		super(name);
		this.overlay = overlay;
	}
	
	public final ImageEffects.Effect overlay;
}
