package app.base;

import app.core.BaseActivity;

/** Base of the image screens (editor, history). */
public abstract class EffectsBaseActivity extends BaseActivity {
}
