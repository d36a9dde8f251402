package ads.core;

public final class SetFlagTask implements Runnable {
	public final boolean enabled;
	public final AdController owner;

	public SetFlagTask(final AdController owner, final boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public final void run() {
		// Writes the flag on the owner itself, not on its request fields.
		this.owner.flag = this.enabled;
	}
}
