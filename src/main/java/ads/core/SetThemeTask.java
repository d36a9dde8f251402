/*
 * A Runnable that stores a theme index into the owner's request fields when run, clamping any
 * value outside the palettes to 0.
 */
package ads.core;

import app.interstitial.AdLayouts;
import app.interstitial.AdRequestInfo;

public final class SetThemeTask implements Runnable {
	/**
	 * The value is stored unchecked; the check happens in run against the palette count at that
	 * time.
	 */
	public final AdController owner;
	public final int value;

	public SetThemeTask(final AdController owner, final int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		final AdRequestInfo.RequestFields requestFields = owner.requestFields;
		// The bound follows the themes array length; for example, with 5 themes, 5 or -1 become 0.
		final int length = AdLayouts.COLOR_PALETTES.length;
		requestFields.themeIndex = this.value < 0 || this.value >= length ? 0 : this.value;
	}
}
