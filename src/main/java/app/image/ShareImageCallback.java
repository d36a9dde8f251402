/*
 * Acts on the URI produced by a save or cache task, choosing what to do by result code. A null URI
 * shows an error toast. Code 3 builds an ACTION_SEND intent with the image plus subject and
 * signature text from preferences, then launches it through ShareActivity or, for the "native"
 * share experiment, through the system chooser with a broadcast callback. Any other code confirms
 * the save, and code 2 also finishes the activity. onDone runs before all of this, and image_done
 * is tracked on every path.
 */
package app.image;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import chooser.ShareActivity;
import chooser.ShareExperiment;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.ArrayList;

import app.bitmap.ImageFiles;
import app.core.Loader;
import app.core.Preconditions;
import analytics.Analytics;

import share.chooser.ChooserIntents;

public final class ShareImageCallback implements Loader.Callback<Uri> {
  public final Activity activity;
  public final Runnable onDone;
  public final String attributionUrl;
  public final String title;

  public ShareImageCallback(Activity activity, Runnable onDone, String title, String attributionUrl) {
    this.onDone = onDone;
    this.activity = activity;
    this.title = title;
    this.attributionUrl = attributionUrl;
  }

  @Override
  public void onResult(int resultCode, Uri uri) {
    // onDone runs first, even on failure, so the caller's follow-up happens whatever the result.
    onDone.run();
    if (uri == null) {
      Toast.makeText(activity, "Error saving image.", Toast.LENGTH_SHORT).show();
    } else if (resultCode == 3) {
      // Share the saved image.
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
      String preferenceSubject = preferences.getString(activity.getString(R.string.pref_key_subject), activity.getString(R.string.subjectDefault));
      String preferenceText = preferences.getString(activity.getString(R.string.pref_key_signature), activity.getString(R.string.signatureDefault, activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo())));
      String attributedText = "";
      // A signature that contains a link is used alone; otherwise the title is appended. For
      // example, signature "Made with X" and title "Sunset" give "Made with X - Sunset". An empty
      // signature leaves the text empty, and a non-empty one gets two leading newlines and one
      // trailing newline.
      if (preferenceText.length() > 0) {
        if (preferenceText.contains("http://") || preferenceText.contains("https://")) {
          attributedText = preferenceText;
        } else {
          attributedText = preferenceText + " - " + title;
        }
        attributedText = "\n\n" + attributedText + "\n";
      }
      // Content URIs get their MIME type from the content resolver. Other URIs take it from the
      // first ImageFormat whose extension ends the URI string. If nothing matches, it stays null
      // and only a warning is logged.
      String mimeType = null;
      if ("content".equals(uri.getScheme())) {
        mimeType = activity.getContentResolver().getType(uri);
      } else {
        String name = uri.toString();
        for (ImageFiles.ImageFormat fmt : ImageFiles.ImageFormat.values()) {
          if (name.endsWith(fmt.extension)) {
            mimeType = fmt.mimeType;
            break;
          }
        }
        if (mimeType == null) {
          Preconditions.warn("Unknown mime type: " + name);
        }
      }

      // The calling package and activity go under both the androidx and the older support key
      // names, so receivers reading either key find them.
      final Intent intent = new Intent()
          .setAction(Intent.ACTION_SEND)
          .putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName())
          .putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName())
          .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      if (activity != null) {
        ComponentName callingActivity = activity.getComponentName();
        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity);
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity);
      }

      // The list always holds exactly one URI here, so the single-item ACTION_SEND branch below is
      // the one taken. The empty and multiple branches cover other list sizes.
      final ArrayList<Uri> toShare = new ArrayList<>();
      toShare.add(uri);

      intent.putExtra(Intent.EXTRA_SUBJECT, preferenceSubject);
      intent.putExtra(Intent.EXTRA_TEXT, attributedText);
      intent.setType(mimeType);
      final boolean multiple = toShare.size() > 1;
      if (!multiple) {
        intent.setAction(Intent.ACTION_SEND);
        if (toShare.isEmpty()) {
            intent.removeExtra(Intent.EXTRA_STREAM);
            intent.setClipData(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, toShare.get(0));
        }
      } else {
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, toShare);
      }

      // Populate ClipData for all of the URIs
      if (!toShare.isEmpty()) {
        final CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        final String htmlText = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        ClipData clipData = new ClipData(
                null,
                new String[] {intent.getType()},
                new ClipData.Item(text, htmlText, null, toShare.get(0)));

        for (int i = 1; i < toShare.size(); i++) {
          clipData.addItem(new ClipData.Item(toShare.get(i)));
        }

        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      // addFlags returns the same intent, so straightChooser is this intent with the read grant,
      // not a copy.
      final Intent straightChooser = intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      final Intent newIntent = new Intent(activity, ShareActivity.class);
      Preconditions.check("The interstitial param should be set on the ShareActivity Intent itself",
          newIntent.getComponent().getClassName().equals(ShareActivity.class.getName()));
      // ShareActivity receives the wrapped share intent in EXTRA_INTENT, along with the
      // attribution URL and interstitial_on_end set to false.
      newIntent.putExtra("interstitial_on_end", false);
      newIntent.putExtra(Intent.EXTRA_INTENT, straightChooser);
      newIntent.putExtra("attribution_url", attributionUrl);
      String experiment = null;
      // The experiment preference is only read from API 22 on, where a chooser can report back
      // through an IntentSender. Older devices always take the ShareActivity path.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        experiment = PreferenceManager.getDefaultSharedPreferences(activity).getString("share_experiment", null);
      }
      if (TextUtils.equals(experiment, "native")) {
        Analytics.logEvent("share_experiment", "share_start_native", "", 1L);
        // In the native branch the wrapper only carries the share intent back out. The chooser
        // gets that raw intent plus an immutable broadcast PendingIntent to ShareReceiver as its
        // callback.
        Intent targetIntent = newIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent callbackIntent = new Intent(activity, ShareExperiment.ShareReceiver.class);
        callbackIntent.putExtra("extra_data", newIntent.getBundleExtra("extra_data"));
        PendingIntent callback = PendingIntent.getBroadcast(activity, 0, callbackIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent chooserIntent = ChooserIntents.createChooserIntent(targetIntent, callback.getIntentSender());
        activity.startActivity(chooserIntent);
      } else {
        // The "scm" value logs and flags ShareActivity to run its experiment. Any other value,
        // null included, launches ShareActivity unchanged.
        if (TextUtils.equals(experiment, "scm")) {
          Analytics.logEvent("share_experiment", "share_start_scm", "", 1L);
          newIntent.putExtra("share_experiment_enabled", true);
        }
        activity.startActivity(newIntent);
      }
    } else {
      // Any non-null result other than 3 counts as a plain save.
      Toast.makeText(activity, R.string.image_saved, Toast.LENGTH_SHORT).show();
      // Result 2 also closes the activity after saving.
      if (resultCode == 2) {
        activity.finish();
      }
    }
    Analytics.getInstance().track(1, "image_done");
  }
}
