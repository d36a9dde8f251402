/*
 * Forwards each lifecycle event of this screen to the callback list kept in delegate and adds
 * shared behaviour on top. On resume it can show an upgrade prompt when the stored "minver" is
 * above the installed version code, and it can start a background update check. Screens that
 * override onReady stay open only for a signed-in Facebook user. The screen adds About and Share
 * menu entries and dismisses tracked dialogs when it is destroyed, and its key presses go through
 * delegate.host.dispatchKey before they reach the framework's onKeyDown.
 */
package app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import cmn.UpdateCheck;
import session.SessionTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements PreferenceHost {
  public static final int ABOUT_MENU_ID = PlatformCompat.getInstance().generateViewId();
  public static final int SHARE_MENU_ID = PlatformCompat.getInstance().generateViewId();

  public final UpgradeDialog<BaseActivity> delegate =
      new UpgradeDialog<BaseActivity>(this);

  /**
   * Whether to add the "About"/"Share" entries to the options menu.
   */
  public boolean showMenu = true;
  public boolean showShareItem = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // isRestored reports this flag, so it is true only when the activity was recreated from saved
    // state.
    delegate.restored = savedInstanceState != null;
    // addListener accepts listeners only while alive is true, so this must be set before any
    // listener registers.
    delegate.alive = true;
    // The static flag limits the class load to once per process. A missing class is ignored and
    // still sets the flag.
    if (!UpgradeDialog.asyncTaskLoaded) {
      // Makes sure android.os.AsyncTask is loaded once.
      try {
        Class.forName("android.os.AsyncTask");
      } catch (ClassNotFoundException e) {
      }
      UpgradeDialog.asyncTaskLoaded = true;
    }
    if (delegate.trackSession) {
      delegate.sessionTracker = new SessionTracker(delegate.host);
    }
    super.onCreate(savedInstanceState);
  }

  /**
   * Given once after onCreate to the screens that override it (the Facebook ones) when a signed-in
   * Facebook user (a current access token) is there; without one they ask for sign-in and close.
   */
  public void onReady() {
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    try {
      // getMethod finds the public onReady of the runtime class. If that is still the empty one
      // declared here, the Facebook SDK is left untouched.
      if (getClass().getMethod("onReady").getDeclaringClass() == BaseActivity.class) {
        return;
      }
    } catch (NoSuchMethodException e) {
      return;
    }
    // The domain is set before the initialization check, so it applies whether or not the SDK was
    // already initialized.
    FacebookSdk.setFacebookDomain(getString(R.string.facebook_graph_domain));
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(getApplicationContext());
    }
    if (AccessToken.getCurrentAccessToken() != null) {
      onReady();
    } else {
      // Without a current access token the screen shows the sign-in message and closes, and
      // onReady is not called.
      Toast.makeText(this, R.string.facebook_sign_in, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onStart();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // upgradeShown is static, so after one prompt has been shown no later resume in the process
    // checks again. If showUpgradeDialog throws, the flag stays false and the next resume tries
    // again.
    if (!UpgradeDialog.upgradeShown) {
      SharedPreferences preferences = delegate.host.getPrefs();
      if (preferences.contains("minver")) {
        try {
          int versionCode = PackageUtil.getPackageManager()
              .getPackageInfo(delegate.host.getPackageName(), 0).versionCode;
          // minver is stored as a string. Installed version 40 with minver "42" shows the prompt,
          // while a non-numeric value is logged below and skipped.
          if (versionCode < Integer.parseInt(preferences.getString("minver", "0"))) {
            try {
              delegate.showUpgradeDialog();
              UpgradeDialog.upgradeShown = true;
            } catch (Exception e) {
            }
          }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
          Preconditions.logError("Problem determining versionInt", e);
        }
      }
    }
    PreferenceHost host = delegate.host;
    host.getPrefs();
    host.onResumeHook();
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onResume();
    }
    UpdateCheck checker = new UpdateCheck(delegate.host);
    boolean startCheck = false;
    // Testing and setting running under the shared lock means two screens resuming at the same
    // time cannot both start a check. The check itself runs on the worker pool after the lock is
    // released.
    UpdateCheck.lock.lock();
    try {
      if (!UpdateCheck.running) {
        // Checks at most once a day, and not within ten minutes of a failed check.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(checker.context);
        long lastUpdateCheck = defaultSharedPreferences.getLong("lastUpdateCheck", 0L);
        long lastFailedCheck = defaultSharedPreferences.getLong("lastFailedCheck", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // For example, a last success 25 hours ago and a last failure 2 hours ago pass both tests,
        // while a failure 5 minutes ago blocks the check.
        if (lastUpdateCheck < currentTimeMillis - 86400000L && lastFailedCheck < currentTimeMillis - 600000L) {
          UpdateCheck.running = true;
          startCheck = true;
        }
      }
    } finally {
      UpdateCheck.lock.unlock();
    }
    if (startCheck) {
      BackgroundTask.runOnWorkerPool(new UpdateChecker(checker));
    }
    UpgradeDialog.updateSession();
  }

  @Override
  public void onPause() {
    super.onPause();
    delegate.host.getPrefs().edit();
    delegate.host.onPauseHook();
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onPause();
    }
    UpgradeDialog.updateSession();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    delegate.alive = false;
    Iterable<UpgradeDialog.ActivityCallbacks> listeners = delegate.getListeners();
    // The list is cleared before the onDestroy callbacks run. Since alive is already false,
    // listeners that try to register during these callbacks are not kept.
    delegate.listeners.clear();
    for (UpgradeDialog.ActivityCallbacks listener : listeners) {
      listener.onDestroy();
    }
    ArrayList<? extends WeakReference<?>> dialogs = delegate.dialogs;
    if (dialogs != null) {
      // Dialogs are held weakly, so collected ones are skipped. A DialogInterface that is not a
      // Dialog is treated as showing, and dismiss errors are swallowed so that destruction
      // continues.
      for (WeakReference<?> reference : dialogs) {
        DialogInterface dialog = (DialogInterface) reference.get();
        if (dialog == null) {
          continue;
        }
        boolean showing = true;
        if (dialog instanceof Dialog) {
          showing = ((Dialog) dialog).isShowing();
        }
        if (showing) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
          }
        }
      }
      delegate.dialogs.clear();
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onStop();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onSaveState();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Both entries need showMenu and the static UpgradeDialog.needsRefresh, and Share also needs
    // showShareItem.
    if (showMenu && UpgradeDialog.needsRefresh) {
      menu.add(0, ABOUT_MENU_ID, Menu.CATEGORY_SYSTEM, R.string.scm_about);
      if (showShareItem) {
        menu.add(0, SHARE_MENU_ID, Menu.CATEGORY_SYSTEM, R.string.scm_share);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // Keys go to the host first. dispatchKey below is the route that passes them on to the
    // framework's onKeyDown.
    return delegate.host.dispatchKey(keyCode, event);
  }

  @Override
  public final boolean dispatchKey(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == ABOUT_MENU_ID) {
      // Any failure while building or opening the About link is only printed, and the item still
      // counts as handled.
      try {
        RequestParams.refreshCache();
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(UpgradeDialog.buildUrl(AppProperties.getInstance().trackingPackage, null, null)));
        delegate.host.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else if (item.getItemId() == SHARE_MENU_ID) {
      String url = "https://www.briralix.example/app/" + AppProperties.getInstance().trackingPackage + "?t=em";
      String appName = PackageUtil.getPackageManager()
          .getApplicationLabel(delegate.host.getApplicationInfo()).toString();
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_SUBJECT, delegate.host.getString(R.string.scm_app_for_android, appName));
      // The message body is the app's pitch line, the session tag and then the link, each
      // separated by line breaks.
      intent.putExtra(Intent.EXTRA_TEXT,
          delegate.host.getString(R.string.scm_really_cool, appName) + "\n" + UpgradeDialog.sessionTag + "\n\n"
              + url + "\n\n");
      intent.setType("text/plain");
      delegate.host.startActivity(
          Intent.createChooser(intent, delegate.host.getString(R.string.scm_send_friend) + ":"));
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final SharedPreferences getPrefs() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  @Override
  public final void onUpdateNotification() {
  }

  @Override
  public final void onResumeHook() {
  }

  @Override
  public final void onPauseHook() {
  }

  @Override
  public final void addListener(UpgradeDialog.ActivityCallbacks listener) {
    // Listeners added after onDestroy are dropped, because alive is false from then on.
    if (delegate.alive) {
      delegate.listeners.add(listener);
    }
  }

  @Override
  public final void removeListener(UpgradeDialog.ActivityCallbacks listener) {
    delegate.listeners.remove(listener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (UpgradeDialog.ActivityCallbacks listener : delegate.getListeners()) {
      listener.onActivityResult();
    }
  }

  /**
   * Gives the given View the elevation of the ActionBar and removes the elevation from the ActionBar.
   */
  public void matchActionBarElevation(View viewToMatch) {
    ActionBar bar = getSupportActionBar();
    if (bar == null) {
      throw new IllegalStateException("matchActionBarElevation() only works if the Activity has an ActionBar");
    }
    float elevation = bar.getElevation();
    // Below API 21 neither elevation changes, so the view gets nothing and the bar keeps its own.
    if (Build.VERSION.SDK_INT >= 21) {
      ViewCompat.setElevation(
          viewToMatch, elevation);
    }
    if (Build.VERSION.SDK_INT >= 21) {
      bar.setElevation(0);
    }
  }

  public final void showProgress(ProgressDialog dialog) {
    delegate.showDialog(dialog);
  }

  @Override
  public final boolean isRestored() {
    return delegate.restored;
  }
}
