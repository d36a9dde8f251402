package ads.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.IoUtils;

import com.google.android.gms.internal.ads.zzcgo;

public final class AdReceiver extends BroadcastReceiver {
	public static final int INITIAL_VALUE;

	static {
		INITIAL_VALUE = 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast runs this call before the context goes to IoUtils.handle; the intent is
		// never read.
		zzcgo.zzi();
		IoUtils.handle(context);
	}
}
