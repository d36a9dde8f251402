/*
 * Lists the files in the app's external storage folder, newest first, with each row showing a
 * thumbnail loaded in the background, a relative or dated timestamp and a delete button. Tapping a
 * row opens that file in EditorActivity and closes this screen. Deletion goes through
 * DeleteFileDialog; its ACTION_DELETED broadcast, handled while the screen is resumed, and every
 * onResume both call reloadFiles to rebuild the list.
 */
package com.zalnonex.photofx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import app.bitmap.LoadBitmapTask;

import app.effects.DeleteFileDialog;

import app.base.EffectsBaseActivity;

public class HistoryActivity extends EffectsBaseActivity {
  public ListView listView;
  public FileAdapter adapter;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new FileAdapter(this);

    listView = new ListView(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HistoryActivity.this, EditorActivity.class);
        intent.setData(Uri.fromFile(adapter.getItem(position)));
        startActivity(intent);
        // Finishing takes this screen off the back stack, so going back from the editor does not
        // return here.
        finish();
      }
    });

    setContentView(listView);
  }

  @Override
  public final void onPause() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(DeleteFileDialog.ACTION_DELETED));
    reloadFiles();
  }

  public final void reloadFiles() {
    // Clears first, so a missing or unreadable folder, for which listFiles returns null, shows an
    // empty list.
    adapter.clear();
    File storageDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.storage_dir));
    File[] files = storageDir.listFiles();
    if (files == null) {
      return;
    }

    for (File file : files) {
      // Subfolders are skipped; only regular files are listed.
      if (file.isFile()) {
        adapter.add(file);
      }
    }
    adapter.sort(new FileModifiedComparator());
  }

  public final class FileAdapter extends ArrayAdapter<File> {
    public FileAdapter(Context context) {
      // Passes resource id 0 because getView inflates its own rows.
      super(context, 0);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.listitem_history, null);
        ViewHolder holder = new ViewHolder();
        holder.imageView = view.findViewById(R.id.imageView);
        holder.timeView = view.findViewById(R.id.timeView);
        holder.deleteButton = view.findViewById(R.id.deleteButton);
        // Keeps the button from taking focus, so taps on the rest of the row still reach the
        // ListView's item click listener.
        holder.deleteButton.setFocusable(false);
        view.setTag(holder);
      }

      ViewHolder holder = (ViewHolder) view.getTag();
      final File file = getItem(position);
      // Recorded so that ThumbnailCallback drops a thumbnail loaded for an earlier position once
      // the row is reused.
      holder.position = position;
      // Clears the reused row's old thumbnail until the new one arrives.
      holder.imageView.setImageBitmap(null);

      new LoadBitmapTask(getContext(), Uri.fromFile(file), 128, new ThumbnailCallback(holder, position)).execute();

      // Relative time for recent files, the date for older ones.
      Context context = getContext();
      long lastModified = file.lastModified();
      String timestamp;
      // File.lastModified returns 0 on error or for a missing file, which is shown as a blank
      // timestamp.
      if (lastModified == 0L) {
        timestamp = "";
      } else {
        // Example: 5,400 s gives 1 hour and 30 minutes; 100,000 s is under two days and gives 1
        // day and 3 hours; 300,000 s gives 3 days; a week or more shows the medium date.
        long seconds = (System.currentTimeMillis() - lastModified) / 1000L;
        if (seconds < 60L) {
          timestamp = context.getString(R.string.format_time_seconds_ago);
        } else if (seconds < 3600L) {
          timestamp = context.getString(R.string.format_time_minutes_ago, seconds / 60L);
        } else if (seconds < 86400L) {
          timestamp = context.getString(R.string.format_time_hours_min_ago, seconds / 3600L, seconds % 3600L / 60L);
        } else if (seconds < 172800L) {
          timestamp = context.getString(R.string.format_time_days_hours_ago, seconds / 86400L, seconds % 86400L / 3600L);
        } else if (seconds < 604800L) {
          timestamp = context.getString(R.string.format_time_days_ago, seconds / 86400L);
        } else {
          timestamp = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(lastModified));
        }
      }
      holder.timeView.setText(timestamp);

      // The listener captures this row's file, so a reused row gets a new listener on each bind.
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FragmentActivity activity = HistoryActivity.this;
          String path = file.getAbsolutePath();
          Bundle args = new Bundle();
          args.putString("path", path);
          DeleteFileDialog dialog = new DeleteFileDialog();
          dialog.setArguments(args);
          dialog.show(activity.getSupportFragmentManager(), DeleteFileDialog.CLASS_NAME);
        }
      });

      return view;
    }

    public final class ViewHolder {
      public int position;
      public ImageView imageView;
      public TextView timeView;
      public View deleteButton;
    }
  }

  /**
   * Registered only between onResume and onPause; deletions made while paused are picked up by the
   * reload in onResume.
   */
  public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      reloadFiles();
    }
  };
}
