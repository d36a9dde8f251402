package ads.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AdReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast carried calls into Mobile Ads internals, which the stand-in does not have.
	}
}
