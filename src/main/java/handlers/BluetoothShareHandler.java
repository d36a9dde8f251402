/*
 * Strips the text and subject from the launch intent only when the destination is exactly the
 * Bluetooth package; every call returns false.
 */
package handlers;

import android.content.Intent;

import chooser.ShareActivity;

/** Bluetooth sends only the file: the text and subject are dropped; the start follows as usual. */
public final class BluetoothShareHandler implements ShareActivity.ShareHandler {
  @Override
  public boolean handle(ShareActivity activity, String destination, Intent share, Intent launch) {
    if ("com.android.bluetooth".equals(destination)) {
      launch.removeExtra(Intent.EXTRA_TEXT);
      launch.removeExtra(Intent.EXTRA_SUBJECT);
    }
    return false;
  }
}
