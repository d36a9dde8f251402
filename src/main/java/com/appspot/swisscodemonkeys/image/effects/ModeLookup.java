/*
 * Fills two static int tables when the class loads: one indexed by PorterDuff mode ordinal with
 * MULTIPLY set to 1, and one sized from ChoiceCodec.values(3) with entries 1 and 2 set; all other
 * entries stay 0.
 */
package com.appspot.swisscodemonkeys.image.effects;

import android.graphics.PorterDuff;

import db.ChoiceCodec;

/**
 *Class ModeLookup
 */
public final class ModeLookup {
	public static final int[] porterDuffModeLookup = new int[PorterDuff.Mode.values().length];
	public static final int[] lookup;
	static {
		try {
			porterDuffModeLookup[PorterDuff.Mode.MULTIPLY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		lookup = new int[ChoiceCodec.values(3).length];
		try {
			lookup[1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			lookup[2] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
