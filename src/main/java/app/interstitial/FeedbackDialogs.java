/*
 * Decides when to ask for feedback and builds the three feedback dialogs. shouldShowFeedback reads
 * default shared preferences: the last shown time and count written by showFeedbackDialog, and the
 * completion flag written by ClickHandler. showFeedbackDialog loads the dialog texts into static
 * fields, records the show, and attaches a finish_when_done argument. FeedbackDialogBase reads
 * that argument in onCreate, so every dialog needs its arguments before it is shown. The rating
 * dialog hands its positive button to ClickHandler, which may chain to the post-feedback dialog.
 */
package app.interstitial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import analytics.Analytics;
import app.core.AppProperties;
import app.core.PlatformCompat;
import app.core.Preconditions;
import app.core.BaseActivity;

import com.appspot.swisscodemonkeys.effectsfree.R;

/**
 * Code for creating feedback dialogs.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class FeedbackDialogs {

  /**
   * ClickHandler counts ratings strictly above this as positive.
   */
  public static double positiveRatingThreshold = 3.9;
  public static String feedbackText;
  public static String feedbackTextAfter;
  public static String simpleTitle;
  public static String simpleMessage;
  /**
   * Days that must pass after install, or after the last show, before the dialog is offered again.
   */
  public static int minDaysBetweenShows = 3;
  public static int maxTimesShown = 3;

  public static boolean suppressed;

  public static boolean shouldShowFeedback(SharedPreferences preferences) {
    AppProperties props = AppProperties.getInstance();
    // Certain flavor and installer package names, and instant apps, never get the dialog.
    if ("amzn".equals(props.flavor)
        || "com.amazon.venezia".equals(props.installer)
        || "huawei".equals(props.flavor)
        || "com.huawei.appmarket".equals(props.installer)
        || props.isInstantApp) {
      return false;
    }
    // Until a dialog has been shown, the first install time from getInstallTime(), in epoch
    // seconds, is the baseline.
    int installDate = preferences.getInt("feedback_last_shown", props.getInstallTime());
    boolean feedbackComplete = preferences.getBoolean("feedback_complete", false);
    int timesShown = preferences.getInt("feedback_times_shown", 0);
    // Times are epoch seconds in an int, matching the stored values. If the dialog was last shown
    // at t, it becomes due after t + 259200 s with the default 3 days, provided it was shown fewer
    // than three times and no rating was sent.
    int currentTime = (int) (System.currentTimeMillis() / 1000);
    if (currentTime > installDate + minDaysBetweenShows * 24 * 60 * 60
        && timesShown < maxTimesShown
        && !feedbackComplete) {
      return true;
    }
    return false;
  }

  public static final class SimpleFeedbackDialog extends FeedbackDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      PlatformCompat.DialogHolder d = createBuilder(getActivity());
      AlertDialog.Builder builder = d.builder;
      builder.setTitle(simpleTitle);
      builder.setMessage(simpleMessage);
      builder.setPositiveButton(android.R.string.ok, new SimpleConfirmListener(this));
      builder.setNegativeButton(R.string.feedback_simple_cancel,
          new SimpleCancelListener(this));
      return builder.create();
    }
  }

  public static final class RatingFeedbackDialog extends FeedbackDialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      PlatformCompat.DialogHolder dh = createBuilder(getActivity());
      AlertDialog.Builder builder = dh.builder;
      View view = LayoutInflater.from(dh.context).inflate(R.layout.feedback_dialog, null);
      // These fields are filled here and read by ClickHandler when the positive button is pressed.
      ratingBar = view.findViewById(R.id.feedback_ratingbar);
      feedbackInput = view.findViewById(R.id.feedback_feedback);
      ((TextView) view.findViewById(R.id.feedback_thanks)).setText(feedbackText);
      builder.setView(view);
      // A null listener only creates the button; onResume attaches the real handler.
      builder.setPositiveButton(android.R.string.ok, null);
      builder.setNegativeButton(android.R.string.cancel,
          new DialogButtonListener(this, 0));
      return builder.create();
    }

    public RatingBar ratingBar;
    public EditText feedbackInput;

    @Override
    public void onResume() {
      super.onResume();

      // Dialogs are dismissed upon clicking the positive button by default.
      // Overriding the listener this way prevents that.
      Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
      button.setOnClickListener(new ClickHandler(this, 0));
    }
  }

  /**
   * Shows the post feedback dialog after positive feedback. If the user has
   * written a review (which has been copied to the clipboard), the market copy
   * hint is shown as well.
   */
  public static final class PostFeedbackDialog extends FeedbackDialogBase {
    public boolean hasReview;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // ClickHandler sets this to true only when positive review text was copied to the clipboard.
      hasReview = getArguments().getBoolean("has_review");
      PlatformCompat.DialogHolder dh = createBuilder(getActivity());
      AlertDialog.Builder builder = dh.builder;
      View view = LayoutInflater.from(dh.context).inflate(R.layout.post_feedback, null);
      view.findViewById(R.id.feedback_marketcopy)
          .setVisibility(hasReview ? View.VISIBLE : View.GONE);
      ((TextView) view.findViewById(R.id.feedback_thanks)).setText(feedbackTextAfter);
      builder.setView(view);
      builder.setPositiveButton(R.string.feedback_yes, new ConfirmClickListener(this));
      builder.setNegativeButton(R.string.feedback_no,
          new DeclineClickListener(this));
      return builder.create();
    }
  }

  public static abstract class FeedbackDialogBase extends DialogFragment {

    public boolean finishWhenDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both showFeedbackDialog and ClickHandler put this key in the arguments before showing a
      // dialog.
      finishWhenDone = getArguments().getBoolean("finish_when_done");
    }

    /**
     * Logs the choice as 1 or 0, and for true opens the store details page of this package. Any
     * exception while starting it is printed and ignored, and the activity is still finished when
     * requested.
     */
    public final void sendFeedback(String action, boolean value) {
      Analytics.logEvent("feedback_market", action, "",
          value ? 1L : 0L);
      if (value) {
        Activity context = getActivity();
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
          context.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (finishWhenDone) {
        getActivity().finish();
      }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      if (finishWhenDone) {
        getActivity().finish();
      }
    }
  }

  public static PlatformCompat.DialogHolder createBuilder(Activity context) {
    // Activities extending BaseActivity get a plain builder on the activity itself; others get the
    // builder and context from PlatformCompat, and the dialogs inflate their layouts with that
    // context.
    if (context instanceof BaseActivity) {
      PlatformCompat.DialogHolder dh = new PlatformCompat.DialogHolder();
      dh.context = context;
      dh.builder = new AlertDialog.Builder(dh.context);
      return dh;
    }
    return PlatformCompat.getInstance().createDialogBuilder(context);
  }

  /**
   * Shows a feedback dialog.
   */
  public static void showFeedbackDialog(Activity context, FeedbackDialogBase dialog) {
    // Texts are read from resources only while the static fields are still null, so values set
    // beforehand are kept.
    if (feedbackText == null) {
      feedbackText = context.getString(R.string.feedback_text);
    }
    if (feedbackTextAfter == null) {
      feedbackTextAfter = context.getString(R.string.feedback_text_after);
    }
    if (simpleTitle == null) {
      simpleTitle = context.getString(R.string.feedback_simple_title);
    }
    if (simpleMessage == null) {
      simpleMessage = context.getString(R.string.feedback_simple_message);
    }

    int currentTime = (int) (System.currentTimeMillis() / 1000);
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    int timesShown = preferences.getInt("feedback_times_shown", 0);
    SharedPreferences.Editor edit = preferences.edit();
    // The show is counted before the dialog appears, so a show that fails below still counts
    // toward maxTimesShown.
    edit.putInt("feedback_last_shown", currentTime);
    edit.putInt("feedback_times_shown", timesShown + 1);
    edit.apply();

    Bundle args = new Bundle();
    // Always true here, so a dialog built on FeedbackDialogBase finishes the activity when
    // cancelled and after sendFeedback.
    args.putBoolean("finish_when_done", true);
    dialog.setArguments(args);
    try {
      dialog.show(context.getFragmentManager(), null);
    } catch (IllegalStateException e) {
      Preconditions.logWarning("feedbackdialog", e);
      context.finish();
    }
  }
}
