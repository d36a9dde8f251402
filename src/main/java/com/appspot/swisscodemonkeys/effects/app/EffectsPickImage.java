package com.appspot.swisscodemonkeys.effects.app;

import home.PickerActivity;

/**
 * Has no body of its own; all behaviour comes from PickerActivity.
 */
public class EffectsPickImage extends PickerActivity {
}
