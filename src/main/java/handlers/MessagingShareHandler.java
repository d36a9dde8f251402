/*
 * Copies the text extra into "sms_body" for packages ending in .mms or .messaging; without text,
 * "sms_body" is set to null.
 */
package handlers;

import android.content.Intent;

import chooser.ShareActivity;

/** Messaging apps read the text from "sms_body". */
public final class MessagingShareHandler implements ShareActivity.ShareHandler {
  @Override
  public boolean handle(ShareActivity activity, String destination, Intent share, Intent launch) {
    if (destination.endsWith(".mms") || destination.endsWith(".messaging")) {
      launch.putExtra("sms_body", launch.getStringExtra(Intent.EXTRA_TEXT));
    }
    return false;
  }
}
