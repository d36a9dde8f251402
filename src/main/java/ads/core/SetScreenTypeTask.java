/*
 * Stores a screen type on the owner's request fields, keeping 0 to 2 and turning anything else
 * into 0, e.g. 3 gives 0.
 */
package ads.core;

public final class SetScreenTypeTask implements Runnable {
	public final AdController owner;
	public final int value;

	public SetScreenTypeTask(final AdController owner, final int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		this.owner.requestFields.screenType = this.value < 0 || this.value >= 3 ? 0 : this.value;
	}
}
