/*
 * Handles a tap on a share list row; rows that are not ShareTarget are ignored. For a target, it
 * copies the activity's share intent aimed at that package (and class when known) and offers it to
 * each registered ShareHandler in order. If no handler takes it, the intent is started for a
 * result, with the store page as the fallback. Afterwards it notifies every registered
 * ShareCallback, appends the package to the stored share history and logs analytics.
 */
package share.chooser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import chooser.ShareActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import adapters.MergeAdapter;

import app.core.PackageUtil;

import analytics.Analytics;

public final class ShareItemClickListener implements AdapterView.OnItemClickListener {

    public final MergeAdapter adapter;
    public final ShareActivity shareActivity;

    public ShareItemClickListener(ShareActivity shareActivity, MergeAdapter adapter) {
        this.shareActivity = shareActivity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = this.adapter.getItem(position);
        if (item instanceof ShareTarget) {
            ShareTarget target = (ShareTarget) item;
            String packageName = target.getPackageName();
            ShareActivity activity = this.shareActivity;

            // Works on a copy, so the flags and component set here leave activity.shareIntent
            // unchanged for the later steps that still read it.
            Intent intent = new Intent(activity.shareIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setPackage(target.getPackageName());
            // A null class name leaves the component null, so only setPackage narrows where the
            // intent resolves.
            ComponentName componentName = target.getClassName() == null ? null : new ComponentName(target.getPackageName(), target.getClassName());

            intent.setComponent(componentName);
            ShareActivity.ShareHandler[] handlers = ShareActivity.HANDLERS;
            int count = handlers.length;
            int index = 0;

            // A handler may take over the share; otherwise start the target activity directly
            while (true) {
                if (index < count) {
                    // The first handler that returns true ends the loop and skips the direct start
                    // below; later handlers are not asked.
                    if (handlers[index].handle(activity, target.getPackageName(), activity.getIntent(), intent)) {
                        break;
                    }
                    ++index;
                    continue;
                }

                // With FLAG_GRANT_READ_URI_PERMISSION, read access to the EXTRA_STREAM URI is
                // then granted to the chosen package.
                if ((activity.shareIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    activity.grantUriPermission(target.getPackageName(), (Uri) activity.shareIntent.getExtras().get(Intent.EXTRA_STREAM), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    activity.startActivityForResult(intent, ShareActivity.REQUEST_CODE);
                } catch (Exception ex) {
                    PackageUtil.openMarketPage(activity, target.getPackageName(), "share_dialog");
                }
                break;
            }

            // Callbacks run in every case: when a handler took the share, when the direct start
            // succeeded, and when it failed over to the market page.
            ArrayList<ShareActivity.ShareCallback> list = ShareActivity.CALLBACKS;
            int callbackIndex = 0;
            for (int size = list.size(); callbackIndex < size; ++callbackIndex) {
                list.get(callbackIndex).onShareCompleted();
            }
            ShareHistory history = this.shareActivity.shareHistory;

            try {
                // MODE_PRIVATE truncates the file when it is opened.
                FileOutputStream outputStream = history.activity.openFileOutput("shareactivity_picker", Context.MODE_PRIVATE);
                // loadHistory hands back its cached list itself, so the add and the trimming below
                // also update the in-memory history.
                List<String> entries = history.loadHistory();
                entries.add(packageName);
                for (; entries.size() > 15; ) {
                    // Trims the list to the newest 15 entries by dropping the oldest.
                    entries.remove(0);
                }
                // Written with the default charset that loadHistory decodes with; an IOException
                // is swallowed, so a failed save only loses this update.
                outputStream.write(new JSONArray(entries).toString().getBytes());
                outputStream.close();
            } catch (IOException ex) {
            }

            String category = "share_resolver";
            String action;
            // A null MIME type counts as non-video; for example, "video/mp4" logs start_video and
            // "image/png" logs start.
            if ((this.shareActivity.shareIntent.getType() == null)
                    || !this.shareActivity.shareIntent.getType().startsWith("video/")) {
                action = "start";
            } else {
                action = "start_video";
            }

            // The adapter position of the tapped row is logged as the event value.
            Analytics.logEvent(category, action, packageName, position);
            // The extra defaults to false, so this second event is logged only when the launching
            // intent sets it.
            if (this.shareActivity.getIntent().getBooleanExtra("share_experiment_enabled", false)) {
                Analytics.logEvent("share_experiment", "share_click_scm", packageName, 1L);
            }
        }
    }
}
