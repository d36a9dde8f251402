/*
 * Stores a layout value on the owner's request fields; values outside 0 to 3 become 0, e.g. 5
 * gives 0.
 */
package ads.core;

public final class SetLayoutTask implements Runnable {
	public final AdController owner;
	public final int value;

	public SetLayoutTask(final AdController owner, final int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		this.owner.requestFields.layout = this.value < 0 || this.value >= 4 ? 0 : this.value;
	}
}
