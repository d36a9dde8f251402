/*
 * Merges every entry of the share intent's "extra_data" bundle into the launch intent, replacing
 * extras of the same name; without the bundle nothing changes.
 */
package handlers;

import android.content.Intent;
import android.os.Bundle;

import chooser.ShareActivity;

/** Hands the caller's "extra_data" on to the chosen target. */
public final class ShareIntentHandler implements ShareActivity.ShareHandler {
  @Override
  public boolean handle(ShareActivity activity, String destination, Intent share, Intent launch) {
    Bundle extraData = share.getBundleExtra("extra_data");
    if (extraData != null) {
      launch.putExtras(extraData);
    }
    return false;
  }
}
