/*
 * Reads all stored crash reports off the UI thread, turns their bytes back into text and shows it
 * in place of the loading view.
 */
package cmn;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import app.core.BackgroundTask;

public final class LoadLogTask
  extends BackgroundTask
{
  public final View loadingView;
  public final TextView logText;
  
  public LoadLogTask(View loadingView, TextView logText)
  {
    this.loadingView = loadingView;
    this.logText = logText;
  }
  
  @Override
  public final Object doInBackground(Object[] params)
  {
    // Stays the result if reading fails.
    String result = "Couldn't read crash report.";
    try
    {
      StringBuilder builder = new StringBuilder();
      for (CrashStore.Report report : CrashStore.readReports())
      {
        // Reports are separated by one newline, with none before the first.
        if (builder.length() > 0) {
          builder.append('\n');
        }
        // Stored reports have every byte inverted.
        for (byte value : report.data)
        {
          // Each byte is masked to 0 to 255 and then inverted. The byte 0x9E becomes 0x61, the
          // character 'a'.
          builder.append((char)(value & 0xFF ^ 0xFF));
        }
      }
      result = builder.toString();
    }
    catch (IOException e) {}
    return result;
  }
  
  @Override
  public final void onPostExecute(Object result)
  {
    String text = (String) result;
    loadingView.setVisibility(View.GONE);
    logText.setText(text);
    logText.setVisibility(View.VISIBLE);
  }
}
