package com.appspot.swisscodemonkeys.effects.app;

import y2.PickImageActivity;

/**
 * Has no body of its own; all behaviour comes from PickImageActivity.
 */
public class EffectsPickImage extends PickImageActivity {
}
