package share.chooser;

import android.app.Activity;

import chooser.ShareActivity;

import app.ads.Interstitials;

public final class ActivityFinisher implements Interstitials.InterstitialCallback {

    public final ShareActivity activity;
    public final int resultCode;

    public ActivityFinisher(ShareActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onDismissed() {
        // Any other result code leaves the activity open after the interstitial is dismissed.
        if (resultCode == Activity.RESULT_OK) {
            activity.finish();
        }
    }
}
