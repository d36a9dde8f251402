/*
 * A menu click listener that starts the history screen from the stored activity.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.zalnonex.photofx.HistoryActivity;

/** The "Session history" menu item: opens the saved images. */
public final class OpenHistoryListener implements MenuItem.OnMenuItemClickListener {
  public final Activity activity;

  public OpenHistoryListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    activity.startActivity(new Intent(activity, HistoryActivity.class));
    // Returning true marks the click as handled, so no other handling for the item runs.
    return true;
  }
}
