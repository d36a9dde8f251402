package com.appspot.swisscodemonkeys.image.effects;

public final class BlendEffect extends ImageEffects.EffectDescriptor {
	public BlendEffect(String name, BlendModes params) {
		super(name);
		// The BlendModes argument is stored under the wider Effect type.
		this.params = params;
	}
	
	public final ImageEffects.Effect params;
}
