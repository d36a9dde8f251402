/*
 * Handles a broadcast that wraps another Intent in EXTRA_INTENT and is logged under the
 * notification category. It either launches the wrapped intent, or, if this app is older than the
 * required version, shows an update toast and opens the app's store page. Broadcasts without an
 * Intent in that extra are ignored.
 */
package com.zalnonex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.effectsfree.R;

import analytics.Analytics;

import app.core.AppProperties;
import app.core.PackageUtil;

public class TrackActivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (parcelableExtra == null) {
            return;
        } else if (!(parcelableExtra instanceof Intent)) {
            return;
        } else {
            // String.valueOf turns a missing label into the text "null", so the analytics calls
            // always get a non-null label.
            String label = String.valueOf(intent.getStringExtra("label"));
            // A missing min_version defaults to 0. Example: with appVersion 120, min_version 130
            // takes the update path, while an absent min_version launches the wrapped intent.
            int minVersion = intent.getIntExtra("min_version", 0);
            if (AppProperties.getInstance().appVersion < minVersion) {
                Toast.makeText(context, R.string.please_update, Toast.LENGTH_LONG).show();
                PackageUtil.openMarketPage(context, AppProperties.getInstance().packageName, "gcm-notification");
                Analytics.logEvent("notification", "googleplay", label, 1L);
            } else {
                Analytics.logEvent("notification", "open", label, 1L);
                Intent launchIntent = (Intent) parcelableExtra;
                // A receiver's context is not an Activity, so the new-task flag is needed for
                // startActivity to work from it.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }
}
