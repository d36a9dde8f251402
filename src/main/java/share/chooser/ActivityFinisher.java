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
        Activity activity = this.activity;
        int resultCode = this.resultCode;
        int requestCode = ShareActivity.REQUEST_CODE;
        // -1 is Activity.RESULT_OK. Any other result code leaves the activity open after the
        // interstitial is dismissed.
        if (resultCode == -1) {
            activity.finish();
        }
    }
}
