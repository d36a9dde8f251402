/*
 * Click listener whose action number picks one of three behaviours: submitting the rating feedback
 * dialog, confirming the colour picker, or launching the album picker for an image. For feedback
 * it stores completion in the default shared preferences and may copy the text to the clipboard.
 * It then chains to the post-feedback dialog or shows a thanks toast, and reports the rating and
 * message to the server log.
 */
package app.interstitial;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import analytics.Analytics;
import cmn.UrlEncoder;
import cmn.ServerLog;
import colorpicker.ColorPickerDialog;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.facebook.FacebookAlbumsActivity;
import com.appspot.swisscodemonkeys.imagepick.ImagePickerDelegate;

import java.util.ArrayList;

/**
 * Click listener shared by several dialogs; the action selects the handler.
 */
public final class ClickHandler implements View.OnClickListener {
  /**
   * The target type must match the action: 0 takes RatingFeedbackDialog, 1 takes ColorPickerDialog,
   * and anything else takes ImagePickerDelegate. A mismatch throws ClassCastException.
   */
  public ClickHandler(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  public final Object target;
  public final int action;

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        // Sending feedback
        FeedbackDialogs.RatingFeedbackDialog dialog =
            (FeedbackDialogs.RatingFeedbackDialog) target;
        double feedback = dialog.ratingBar.getRating();
        Activity activity = dialog.getActivity();
        // A rating under 0.5 means no star was set, so only a hint is shown and the dialog stays
        // open, because this listener replaces the default dismissing one.
        if (feedback < 0.5) {
          Toast.makeText(activity, R.string.feedback_tap, Toast.LENGTH_SHORT).show();
        } else {
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
          SharedPreferences.Editor edit = preferences.edit();
          // Once any rating is sent, shouldShowFeedback stops offering the dialog.
          edit.putBoolean("feedback_complete", true);
          edit.apply();
          String feedbackMessage = dialog.feedbackInput.getText().toString().trim();
          // With the default threshold of 3.9, ratings of 4 and above are positive.
          boolean feedbackIsPositive =
              dialog.ratingBar.getRating() > FeedbackDialogs.positiveRatingThreshold;
          // The message is copied only for a positive rating with non-empty trimmed text;
          // has_review then makes the post-feedback dialog show its copy hint.
          boolean postReviewCopy = feedbackIsPositive && feedbackMessage.length() > 0;
          if (postReviewCopy) {
            ClipboardManager clipboard = (ClipboardManager)
                dialog.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("App review", feedbackMessage));
          }
          if (feedbackIsPositive) {
            activity = dialog.getActivity();
            boolean finishWhenDone = dialog.finishWhenDone;
            Bundle args = new Bundle();
            args.putBoolean("has_review", postReviewCopy);
            // The post-feedback dialog takes over finish_when_done and finishes the activity
            // itself, which is why the finish below runs only for ratings that are not positive.
            args.putBoolean("finish_when_done", finishWhenDone);
            FeedbackDialogs.PostFeedbackDialog postFeedbackDialog =
                new FeedbackDialogs.PostFeedbackDialog();
            postFeedbackDialog.setArguments(args);
            postFeedbackDialog.show(activity.getFragmentManager(), null);
          } else {
            Toast.makeText(dialog.getActivity(), R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
          }
          // Built as a query-style string: a 5-star rating with message "ok" gives
          // "feedback=5.0&msg=ok", with the message URL-encoded.
          StringBuilder data = new StringBuilder("feedback=");
          data.append(dialog.ratingBar.getRating()).append("&msg=")
              .append(UrlEncoder.encode(feedbackMessage));
          ServerLog.send(data.toString(), null);
          dialog.dismiss();
          if (dialog.finishWhenDone && !feedbackIsPositive) {
            activity = dialog.getActivity();
            activity.finish();
          }
        }
        break;
      }
      case 1: {
        // Close the color picker and report the chosen color
        ColorPickerDialog picker = ((ColorPickerDialog) target);
        picker.dismiss();
        String colorName = picker.requireArguments().getString("ColorName");
        // Every registered listener gets the chosen colour together with the name passed to the
        // dialog under "ColorName".
        for (ColorPickerDialog.ColorListener listener
            : ColorPickerDialog.colorListeners) {
          listener.onColorChanged(picker.colorView.getColor(), colorName);
        }
        break;
      }
      default: {
        // Pick an image from the Facebook albums.
        ImagePickerDelegate delegate = (ImagePickerDelegate) target;
        // The result comes back to the delegate's activity under
        // ImagePickerDelegate.lastImageRequestCode.
        delegate.activity.startActivityForResult(
            new Intent(delegate.activity,
                FacebookAlbumsActivity.class),
            ImagePickerDelegate.lastImageRequestCode);
        Analytics.logEvent("pick_image", "button", "facebook", 1L);
        break;
      }
    }
  }
}
