/*
 * Named, serializable effect parameters: a float setting that keeps its value with min and max
 * bounds, and a colour setting whose name is always "color".
 */
package com.appspot.swisscodemonkeys.image.effects;

import java.io.Serializable;

/**
 *Class EffectParam
 */
public abstract class EffectParam<T> implements Serializable {
	public EffectParam(String name) {
		this.name = name;
	}
	
	public static final class FloatParam extends EffectParam<Float> {
		public final float min;
		public final float max;

		public FloatParam(String name, float value, float min, float max) {
			super(name);
			this.value = value;
			this.min = min;
			this.max = max;
		}
		
		/**
		 * Boxes the public value field as-is; nothing here keeps value inside min and max.
		 */
		public final Float getValue() {
			return value;
		}
		
		public float value;
	}
	
	public static final class ColorParam extends EffectParam<Integer> {
		@SuppressWarnings("hiding")
		public ColorParam(int value) {
			super("color");
			this.value = value;
		}
		
		public int value;
	}
	
	public final String name;
}
