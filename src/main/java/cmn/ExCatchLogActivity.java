/*
 * Shows the stored crash reports with a loading view until they are read; the OK button closes the
 * screen.
 */
package cmn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.effectsfree.R;

public class ExCatchLogActivity
  extends Activity
{
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ex_catch_log);
    findViewById(R.id.excatch_log_ok).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        ExCatchLogActivity.this.finish();
      }
    });
    View loadingView = findViewById(R.id.loading_view);
    TextView logText = findViewById(R.id.excatch_log_text);
    // LoadLogTask reads the reports off the UI thread, then hides loadingView and shows the text.
    new LoadLogTask(loadingView, logText).execute(new Void[0]);
  }
}
