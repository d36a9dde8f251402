/*
 * Dialog-style screen shown after a crash, asking whether to send or discard the stored crash
 * reports. The message holds a link to ExCatchLogActivity that shows the reports. Either button
 * can store the choice under "excatch_saved_choice" and then closes the screen.
 */
package cmn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;
import java.io.IOException;

import app.core.AppContext;
import app.core.BackgroundTask;
import app.core.CrashSendTask;
import db.ChoiceCodec;

public class ExCatchActivity
  extends Activity
{
  /**
   * Left empty so Back cannot close the dialog; only the two buttons can.
   */
  @Override
  public final void onBackPressed() {}
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Together with the empty onBackPressed, a tap outside the window cannot close it either.
    setFinishOnTouchOutside(false);
    setContentView(R.layout.activity_ex_catch);
    TextView messageView = findViewById(R.id.excatch_dialog_message);
    String message = getString(R.string.excatch_dialog_message);
    ClickableSpan logLink = new ClickableSpan()
    {
      @Override
      public final void onClick(View view)
      {
        ExCatchActivity.this.startActivity(new Intent(ExCatchActivity.this, ExCatchLogActivity.class));
      }
    };
    // The link part of the message is marked by underscores.
    int start = message.indexOf('_');
    // The message must hold two underscores around the link text. The end index is one less
    // because removing the first underscore shifts the rest left. "See _log_" gives start 4 and
    // end 7 in "See log", which covers "log".
    int end = message.lastIndexOf('_') - 1;
    String text = message.replace("_", "");
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    builder.setSpan(logLink, start, end, 0);
    messageView.setText(builder);
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
    final CheckBox rememberBox = findViewById(R.id.excatch_remember_box);
    findViewById(R.id.excatch_cancel_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (rememberBox.isChecked())
        {
          // Cancel stores 2 and Send stores 1, and only when the box is checked.
          PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit().putInt("excatch_saved_choice", 2).apply();
        }
        // Discard the stored crash reports.
        try
        {
          // Locks on CrashStore.class while deleting. An IOException is ignored, so the dialog
          // still closes.
          synchronized (CrashStore.class)
          {
            for (File file : CrashStore.listFiles()) {
              CrashStore.deleteFile(file);
            }
          }
        }
        catch (IOException e) {}
        ExCatchActivity.this.finish();
      }
    });
    findViewById(R.id.excatch_send_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (rememberBox.isChecked())
        {
          PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit().putInt("excatch_saved_choice", 1).apply();
        }
        // The flag lets only one send task start in the process, however many times Send is
        // tapped.
        if (ReportState.sendStarted.compareAndSet(false, true))
        {
          // alwaysSend comes from mapping the stored choice (0 if none) through
          // ChoiceCodec.values(3) and comparing the result with 2.
          boolean alwaysSend = ChoiceCodec.values(3)[PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getInt("excatch_saved_choice", 0)] == 2;
          BackgroundTask.runOnWorkerPool(new CrashSendTask(alwaysSend));
        }
        ExCatchActivity.this.finish();
      }
    });
  }
}
