package app.interstitial;

import android.view.View;

/** What a text ad's tap does. */
public interface ItemClickListener extends View.OnClickListener {
}
