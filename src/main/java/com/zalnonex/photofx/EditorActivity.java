package com.zalnonex.photofx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.e0_2;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.r0_2;
import androidx.fragment.app.v_2;
import androidx.fragment.app.y_2;

import b2.s;

import com.android.billingclient.api.Purchase;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.google.android.gms.internal.play_billing.zzb;

import f.h_2;
import f.w_2;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.billing.AcknowledgeTask;
import app.billing.BillingSession;
import app.billing.CallbackTaskRunnable;
import app.billing.LaunchFlowTask;
import app.billing.NoopTask;
import app.billing.PurchaseDetails;
import app.billing.PurchaseOutcome;
import app.billing.PurchaseResult;
import app.billing.StartQueryTask;
import app.billing.TaskRunnable;

import app.core.PlatformCompat;
import app.core.Preconditions;
import app.core.SimpleFragmentHandler;
import app.core.TaskQueue;

import app.overlay.LayerChangeNotifier;

import app.image.ImageSaver;
import app.image.LeaveConfirmDialog;
import app.image.ShareImageCallback;

import app.bitmap.BitmapLoadCallback;
import app.bitmap.LoadBitmapTask;

import app.ads.Interstitials;

import app.effects.BuyEffectsDialog;
import app.effects.CropFragment;
import app.effects.EffectsFragment;

import app.textlayer.TextLayerFragment;

import ads.scm.BannerView;

import app.editor.EditorController;
import app.editor.SaveClickListener;
import app.editor.ShareClickListener;

import app.base.EffectsBaseActivity;
import app.base.EffectsBilling;
import app.base.EffectsPurchaseVerifier;
import app.base.EditorInitCallback;
import app.base.OpenHistoryListener;
import app.base.OpenPreferencesListener;
import app.base.TabClickListener;

import app.stats.Analytics;

import app.tracking.Tracking;

/**
 * Editor screen holding the tab fragments, the image loaded from the launching intent, a billing
 * session and the ads. Once the purchase is made, the ads and the pay menu item go away.
 */
public class EditorActivity extends EffectsBaseActivity {
  public SimpleFragmentHandler tabHandler;
  public LinearLayout tabLayout;
  public FontStatsTracker fontStats;
  public FrameLayout adContainer;

  /**
   * Id of the pay menu item, checked in onOptionsItemSelected. It is created once, when the class
   * loads.
   */
  public static final int payMenuId = PlatformCompat.getInstance().generateViewId();

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    fontStats = new FontStatsTracker(this, savedInstanceState, getString(R.string.app_link), getString(R.string.storage_dir));

    // Show the home button as "up".
    w_2 actionBar = (w_2) z();
    int displayOptions = actionBar.e.r();
    actionBar.h = true;
    // Forces bit value 4 on and keeps every other bit, e.g. options 0b1010 become 0b1110.
    actionBar.e.k(displayOptions & ~4 | 4);

    setContentView(R.layout.activity_editor);

    // The handler's index and saved states are also written by onSaveInstanceState under the
    // "SimpleFragmentHandler.*" keys.
    tabHandler = new SimpleFragmentHandler(v(), savedInstanceState) {};

    tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
    // Called before the click listeners are attached. If the tab's fragment is already present
    // after a restore, reselecting that index returns early.
    selectTab(tabHandler.currentIndex);
    for (int i = 0; i < tabLayout.getChildCount(); ++i) {
      View tabButton = tabLayout.getChildAt(i);
      tabButton.setOnClickListener(new TabClickListener(this, i));
    }

    LayerChangeNotifier notifier = LayerChangeNotifier.instance;
    // The notifier instance is static and shared by all activity instances. The image is loaded
    // only on a fresh start or when no layer survives; otherwise the existing layer is kept.
    if (notifier.layer == null || savedInstanceState == null) {
      notifier.setLayer(null);
      Intent intent = getIntent();
      EditorInitCallback callback = new EditorInitCallback(this);
      System.gc();
      Uri data = intent.getData();
      // The data uri takes precedence; EXTRA_STREAM is read only when there is no data uri.
      if (data == null && intent.hasExtra(Intent.EXTRA_STREAM)) {
        data = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
      }
      if (data == null) {
        // With no image source the callback is invoked at once with null.
        callback.accept(null);
      } else {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.loading));
        addManagedDialog(dialog);
        BitmapLoadCallback loadCallback = new BitmapLoadCallback(dialog, callback, this);
        new LoadBitmapTask(this, data, 1024, loadCallback).execute();
      }
    }

    adContainer = (FrameLayout) findViewById(R.id.adPlaceholder);

    // Only the SKU "effects1" is queried. The billing listener compares against the same string,
    // so keep the two in step.
    BillingSession session = new BillingSession(this, Collections.singletonList("effects1"), billingListener, getString(R.string.iab_id), new EffectsPurchaseVerifier());
    billingManager = session;
    StartQueryTask queryTask = new StartQueryTask(session);
    NoopTask fallback = NoopTask.INSTANCE;
    // The query runs on the session activity's UI thread.
    session.activity.runOnUiThread(new CallbackTaskRunnable(session, queryTask, fallback));
  }

  /**
   * Marks the button at tabIndex as selected and puts that tab's fragment in the container. The
   * outgoing fragment's state is kept so returning to its tab restores it. Any throwable is
   * rethrown unwrapped.
   */
  public final void selectTab(int tabIndex) {
    try {
      for (int i = 0; i < tabLayout.getChildCount(); ++i) {
        View tabButton = tabLayout.getChildAt(i);
        tabButton.setSelected(i == tabIndex);
      }

      SimpleFragmentHandler handler = tabHandler;
      // Tags are "SimpleFragmentHandler.Fragment" plus the index, the same scheme used when
      // adding.
      n_2 current = handler.fragmentManager.C("SimpleFragmentHandler.Fragment" + handler.currentIndex);
      Bundle initialState = null;
      if (current != null) {
        // Reselecting the shown tab does nothing, so its state is not lost.
        if (tabIndex == handler.currentIndex) {
          return;
        }
        // Keep the state of the fragment that is being replaced.
        y_2 manager = handler.fragmentManager;
        f0_2 store = manager.c;
        e0_2 stateManager = store.b.get(current.i);
        // The fragment must be registered in its manager. Otherwise the manager state is dumped on
        // a best-effort basis and the exception is thrown.
        if (stateManager == null || !stateManager.c.equals(current)) {
          IllegalStateException exception = new IllegalStateException("Fragment " + current
              + " is not currently in the FragmentManager");
          exception.getMessage();
          r0_2 logWriter = new r0_2();
          PrintWriter writer = new PrintWriter(logWriter);
          v_2 host = manager.n;
          try {
            if (host != null) {
              host.w(writer, new String[0]);
            } else {
              manager.u("  ", null, writer, new String[0]);
            }
          } catch (Exception ignored) {
            // Dumping the fragment state is best effort only.
          }
          throw exception;
        }
        Bundle basicState;
        n_2.e_2 savedState;
        if (stateManager.c.e > -1 && (basicState = stateManager.o()) != null) {
          savedState = new n_2.e_2(basicState);
        } else {
          // A null state is stored when no state bundle is produced.
          savedState = null;
        }
        handler.savedStates.putParcelable(current.B, savedState);
      }
      // Updated even when the index has no fragment, so the next call compares against it.
      handler.currentIndex = tabIndex;

      n_2 fragment = null;
      switch (tabIndex) {
        case 0:
          fragment = new CropFragment();
          break;
        case 1:
        case 2:
        case 3:
          // Tabs 1 to 3 share EffectsFragment and differ only in the "Type" argument: 1 primary, 2
          // secondary, 3 texture.
          Serializable type = tabIndex == 1 ? EffectsFragment.PRIMARY_SOURCE
              : tabIndex == 2 ? EffectsFragment.SECONDARY_SOURCE
              : EffectsFragment.TEXTURE_SOURCE;
          Bundle args = new Bundle();
          args.putSerializable("Type", type);
          fragment = new EffectsFragment();
          fragment.R(args);
          break;
        case 4:
          fragment = new TextLayerFragment();
      }

      // For an index outside 0 to 4 no new fragment is created.
      if (fragment == null) {
        if (current != null) {
          y_2 manager = handler.fragmentManager;
          androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
          transaction.j(current);
          transaction.d();
        }
      } else {
        String tag = "SimpleFragmentHandler.Fragment" + tabIndex;
        n_2.e_2 savedState = (n_2.e_2) handler.savedStates.getParcelable(tag);
        if (fragment.v_3 != null) {
          throw new IllegalStateException("Fragment already added");
        }
        if (savedState != null) {
          Bundle state = savedState.e;
          if (state != null) {
            initialState = state;
          }
        }
        fragment.f = initialState;
        // A saved state is applied once and then dropped.
        handler.savedStates.remove(tag);
        y_2 manager = handler.fragmentManager;
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
        int containerId = handler.containerId;
        if (containerId == 0) {
          throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        transaction.f(containerId, fragment, tag, 2);
        transaction.d();
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Rebuilt whenever the menu is invalidated, including on each resume. Share shows a spinner
   * while the saver's current task has type 3, and save does so for types 1 or 2. The pay item
   * appears only before the purchase.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    EditorController controller = fontStats;
    MenuItem shareItem = menu.add(R.string.menu_share).setIcon(R.drawable.ic_share_white_24dp);
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    ImageSaver saver = EditorController.saver;
    // Show progress instead of the action while a matching task is running.
    TaskQueue.Task shareTask = saver.queue.current;
    // -1 when the queue is idle, so neither item shows a spinner.
    int shareTaskType = shareTask == null ? -1 : shareTask.type;
    if (shareTaskType == 3) {
      shareItem.setActionView(R.layout.actionbar_loading);
    } else {
      shareItem.setOnMenuItemClickListener(new ShareClickListener(controller));
    }
    MenuItem saveItem = menu.add(R.string.save).setIcon(R.drawable.ic_save_white_24dp);
    saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    TaskQueue.Task saveTask = saver.queue.current;
    int saveTaskType = saveTask == null ? -1 : saveTask.type;
    if (saveTaskType == 1 || saveTaskType == 2) {
      saveItem.setActionView(R.layout.actionbar_loading);
    } else {
      saveItem.setOnMenuItemClickListener(new SaveClickListener(controller));
    }
    menu.add(R.string.sessionHistory).setOnMenuItemClickListener(new OpenHistoryListener(this));
    if (!EffectsBilling.from(this).isPurchased()) {
      menu.add(0, payMenuId, 0, R.string.get_more_effects_pay);
    }
    menu.add(R.string.preferences).setOnMenuItemClickListener(new OpenPreferencesListener(this));

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy() {
    EditorController controller = fontStats;
    ImageSaver saver = EditorController.saver;
    Activity activity = controller.activity;
    // Pending save and share tasks are cancelled only when finishing, so a configuration change
    // keeps them running.
    if (activity.isFinishing()) {
      saver.queue.cancel();
    }

    BillingSession session = billingManager;
    if (session.client.w()) {
      b2.b_2 client = session.client;
      // Failures while ending the connection are logged. The state field is set in finally even
      // when ending throws.
      try {
        client.h.a();
        if (client.k != null) {
          s connection = client.k;
          // Both connection fields change under its lock.
          synchronized (connection.a) {
            connection.c = null;
            connection.b = true;
          }
        }
        if (client.k != null && client.j != null) {
          zzb.zzn("BillingClient", "Unbinding from service.");
          client.i.unbindService(client.k);
          client.k = null;
        }
        client.j = null;
        ExecutorService executor = client.w;
        if (executor != null) {
          executor.shutdownNow();
          client.w = null;
        }
      } catch (Exception e) {
        zzb.zzp("BillingClient", "There was an exception while ending connection!", e);
      } finally {
        client.e = 3;
      }
    }
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    // The listener and the receiver are attached only while resumed. onResume re-attaches them.
    EditorController.saver.queue.setListener(null);
    t0.a_2.a(this).d(purchaseReceiver);
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    t0.a_2.a(this).b(purchaseReceiver, new IntentFilter(BuyEffectsDialog.ACTION_BUY_EFFECTS));

    EffectsBilling billing = EffectsBilling.from(this);
    String incent = Tracking.getConfig().getString("incent");
    // The remote "incent" value overrides only when non-empty. Any value other than "true"
    // disables it.
    if (!TextUtils.isEmpty(incent)) {
      billing.incentEnabled = TextUtils.equals(incent, "true");
    }
    updateAdVisibility();

    EditorController controller = fontStats;
    ImageSaver saver = EditorController.saver;
    h_2 activity = controller.activity;
    String appLink = controller.appLink;
    String storageDir = controller.storageDir;
    Runnable refreshMenu = activity::invalidateOptionsMenu;
    // appLink must be non-null.
    Preconditions.check("checkDebug", appLink != null);
    saver.queue.setListener(new ShareImageCallback(activity, refreshMenu, appLink, storageDir));
    // Run once now so the menu matches the queue's current state.
    refreshMenu.run();
    Interstitials.PendingAd pendingAd = controller.pendingAd;
    // A pending interstitial is shown at most once, then cleared.
    if (pendingAd != null && controller.showAdOnResume) {
      Interstitials.show(controller.activity, pendingAd, true, null, Interstitials.Placement.IN_APP);
      controller.pendingAd = null;
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    SimpleFragmentHandler handler = tabHandler;
    outState.putInt("SimpleFragmentHandler.CurrentIndex", handler.currentIndex);
    outState.putBundle("SimpleFragmentHandler.SavedStates", handler.savedStates);
  }

  /**
   * Persists "internal_setting" as true in the default preferences, then refreshes the ads.
   * apply() writes asynchronously.
   */
  public static void markPurchased(EditorActivity activity) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EffectsBilling.from(activity).context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("internal_setting", true);
    editor.apply();
    activity.updateAdVisibility();
  }

  /**
   * A banner is added only to an empty container, so repeated calls never stack banners.
   * Purchasing removes it.
   */
  public final void updateAdVisibility() {
    boolean adsEnabled = !EffectsBilling.from(this).isPurchased();

    if (adContainer != null) {
      adContainer.setVisibility(adsEnabled ? View.VISIBLE : View.GONE);
      if (adsEnabled && adContainer.getChildCount() == 0) {
        adContainer.addView(new BannerView(this));
      } else if (!adsEnabled) {
        adContainer.removeAllViews();
      }
    }

    Interstitials.setAdsEnabled(this, adsEnabled);
  }

  @Override
  public final void onBackPressed() {
    if (!LeaveConfirmDialog.showIfEnabled(this)) {
      super.onBackPressed();
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Up behaves like back: the leave confirmation can intercept it.
    if (item.getItemId() == android.R.id.home) {
      if (!LeaveConfirmDialog.showIfEnabled(this)) {
        finish();
      }
      return true;
    }

    if (item.getItemId() == payMenuId) {
      startPurchase();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    EditorController controller = fontStats;
    if (requestCode == EditorController.SAVE_REQUEST_CODE || requestCode == EditorController.SHARE_REQUEST_CODE) {
      // An empty result array, as from a cancelled request, counts as denied. Only the first
      // result is checked.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        controller.saveImage(requestCode == EditorController.SHARE_REQUEST_CODE);
      } else {
        Toast.makeText(controller.activity, R.string.external_storage_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      startPurchase();
    }
  };

  /**
   * If already purchased, only a toast is shown and no billing flow starts.
   */
  public final void startPurchase() {
    if (EffectsBilling.from(this).isPurchased()) {
      Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
      return;
    }

    BillingSession session = billingManager;
    LaunchFlowTask launchTask = new LaunchFlowTask(session);
    session.activity.runOnUiThread(new TaskRunnable(session, launchTask));
  }

  public BillingSession billingManager;

  public final android.support.v4.media.a_2 billingListener = new android.support.v4.media.a_2() {
    @Override
    public final void i(BillingSession manager, PurchaseOutcome outcome) {
      // Purchased
      if (outcome.isSuccess()) {
        // Only "effects1" marks the app purchased.
        if (outcome.getSku().equals("effects1")) {
          markPurchased(EditorActivity.this);
        }
      }
      else {
        // Unprocessed purchase: acknowledge it if that has not happened yet.
        if (outcome instanceof PurchaseResult) {
          Purchase purchase = ((PurchaseResult) outcome).purchase;
          // A missing "acknowledged" field counts as acknowledged, so only an explicit false
          // triggers the acknowledgement.
          if (!purchase.c.optBoolean("acknowledged", true)) {
            JSONObject json = purchase.c;
            // "token" is preferred, with "purchaseToken" as the fallback.
            String token = json.optString("token", json.optString("purchaseToken"));
            if (token == null) {
              throw new IllegalArgumentException("Purchase token must be set");
            }
            b2.a_2 params = new b2.a_2();
            params.a = token;
            AcknowledgeTask acknowledgeTask = new AcknowledgeTask(manager, params, purchase);
            manager.activity.runOnUiThread(new TaskRunnable(manager, acknowledgeTask));
          }
        }
      }
    }

    @Override
    public final void l(BillingSession manager, PurchaseOutcome outcome) {
      Toast.makeText(EditorActivity.this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void d(BillingSession manager) {
      Toast.makeText(EditorActivity.this, R.string.billing_failed, Toast.LENGTH_SHORT).show();
      EffectsBilling.from(EditorActivity.this).handleFailure(EditorActivity.this);
    }

    @Override
    public final void c(BillingSession manager, PurchaseOutcome outcome, PurchaseDetails details) {
      // The success toast and the unlock apply only to "effects1". Tracking runs for every SKU.
      if (outcome.getSku().equals("effects1")) {
        Toast.makeText(EditorActivity.this, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
        markPurchased(EditorActivity.this);
      }

      Tracking.getTracker().track(100, "purchase");
      Analytics.logEvent("billingv3", "state_" + outcome.getSku(), "", 1L);
    }
  };

  // Rethrows any throwable without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Declared to return RuntimeException so callers can write "throw sneakyThrow(e)". It never
    // returns.
    throw (T) thrown;
  }
}
