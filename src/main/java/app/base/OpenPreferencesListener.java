/*
 * A menu click listener that starts the preferences screen from the stored activity.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.zalnonex.image.ImagePreferenceActivity;

/** The Preferences menu item. */
public final class OpenPreferencesListener implements MenuItem.OnMenuItemClickListener {
  public final Activity activity;

  public OpenPreferencesListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    activity.startActivity(new Intent(activity, ImagePreferenceActivity.class));
    // Returning true marks the click as handled, so no other handling for the item runs.
    return true;
  }
}
