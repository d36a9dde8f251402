/*
 * For the com.google.android.gm package or any package ending in .email or .mail, replaces the
 * text extra with its trimmed form; other targets and missing text are left untouched.
 */
package handlers;

import android.content.Intent;

import chooser.ShareActivity;

/** Mail apps get the text as the body without its leading blank lines. */
public final class EmailShareHandler implements ShareActivity.ShareHandler {
  @Override
  public boolean handle(ShareActivity activity, String destination, Intent share, Intent launch) {
    String text = launch.getStringExtra(Intent.EXTRA_TEXT);
    if (text != null && (destination.equals("com.google.android.gm") || destination.endsWith(".email")
        || destination.endsWith(".mail"))) {
      // trim drops leading and trailing whitespace, so "\n\nHi\n" becomes "Hi".
      launch.putExtra(Intent.EXTRA_TEXT, text.trim());
    }
    return false;
  }
}
