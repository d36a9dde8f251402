/*
 * Runs the photo editor screen: it loads the incoming image, switches among five editing tabs by
 * swapping fragments, builds the share, save, history and purchase menu, and drives a billing
 * session for one product. onCreate must run first, since it creates the controller, the tab
 * handler and the billing session that later callbacks read. Saving and sharing go through the
 * static EditorController.saver queue; its listener is attached in onResume and cleared in
 * onPause, and its running task decides which menu actions show a loading view. Purchases, whether
 * started from the menu or from a broadcast, end in markPurchased, which writes a preference and
 * refreshes ad visibility.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.Serializable;
import java.util.Collections;

import app.billing.AcknowledgeTask;
import app.billing.BillingSession;
import app.billing.ConnectRunnable;
import app.billing.ConnectionCheckRunnable;
import app.billing.LaunchFlowTask;
import app.billing.NoopTask;
import app.billing.ProductInfo;
import app.billing.PurchaseCallbacks;
import app.billing.PurchaseInfo;
import app.billing.PurchaseItem;
import app.billing.StartQueryTask;

import app.core.PlatformCompat;
import app.core.Preconditions;
import app.core.SimpleFragmentHandler;
import app.core.Loader;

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
import app.core.EffectsBilling;
import app.base.EffectsPurchaseVerifier;
import app.base.EditorInitCallback;
import app.base.OpenHistoryListener;
import app.base.OpenPreferencesListener;
import app.base.TabClickListener;

import analytics.Analytics;

import app.interstitial.RemoteSettings;

public class EditorActivity extends EffectsBaseActivity {
  /**
   * Holds the current tab index and a bundle of saved fragment states keyed by fragment tag;
   * onSaveInstanceState writes both out.
   */
  public SimpleFragmentHandler tabHandler;
  public LinearLayout tabLayout;
  /**
   * Declared as the subclass so that font analytics run on save and share; the rest of the code
   * uses only its EditorController members.
   */
  public FontStatsTracker editorController;
  public FrameLayout adContainer;

  /**
   * Generated once per process so that the pay item's id cannot clash with other view or menu ids;
   * onOptionsItemSelected matches on it.
   */
  public static final int payMenuId = PlatformCompat.getInstance().generateViewId();

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    editorController = new FontStatsTracker(this, savedInstanceState, getString(R.string.app_link), getString(R.string.storage_dir));

    // Show the home button as "up".
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.activity_editor);

    tabHandler = new SimpleFragmentHandler(getSupportFragmentManager(), savedInstanceState) {};

    tabLayout = findViewById(R.id.tabLayout);
    // When a fragment tagged with the current index already exists, for example after the fragment
    // manager restores it, selectTab returns early instead of replacing it.
    selectTab(tabHandler.currentIndex);
    for (int i = 0; i < tabLayout.getChildCount(); ++i) {
      View tabButton = tabLayout.getChildAt(i);
      // Each child's position is its tab index, the same 0 to 4 numbering that selectTab uses.
      tabButton.setOnClickListener(new TabClickListener(this, i));
    }

    LayerChangeNotifier notifier = LayerChangeNotifier.instance;
    // The image is loaded from the intent on a fresh start or when no layer is set; after a
    // recreation that still has a layer, the existing image is kept.
    if (notifier.layer == null || savedInstanceState == null) {
      notifier.setLayer(null);
      Intent intent = getIntent();
      EditorInitCallback callback = new EditorInitCallback(this);
      System.gc();
      Uri data = intent.getData();
      // Share intents carry the image in EXTRA_STREAM rather than in the data URI, so that extra
      // is the fallback.
      if (data == null && intent.hasExtra(Intent.EXTRA_STREAM)) {
        data = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
      }
      if (data == null) {
        // With no URI at all, the init callback gets null at once and no progress dialog is shown.
        callback.accept(null);
      } else {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.loading));
        addManagedDialog(dialog);
        BitmapLoadCallback loadCallback = new BitmapLoadCallback(dialog, callback, this);
        new LoadBitmapTask(this, data, 1024, loadCallback).execute();
      }
    }

    adContainer = findViewById(R.id.adPlaceholder);

    // Only the "effects1" product is queried; billingListener is already set here because field
    // initializers run before onCreate.
    BillingSession session = new BillingSession(this, Collections.singletonList("effects1"), billingListener, getString(R.string.iab_id), new EffectsPurchaseVerifier());
    billingManager = session;
    StartQueryTask queryTask = new StartQueryTask(session);
    NoopTask fallback = NoopTask.INSTANCE;
    // The query task and a no-op fallback are posted to the UI thread through the session's
    // activity.
    session.activity.runOnUiThread(new ConnectRunnable(session, queryTask, fallback));
  }

  /**
   * Marks button tabIndex as selected, saves the outgoing fragment's state under its tag, then
   * puts a new fragment for tabIndex into the handler's container, restoring any state saved
   * earlier for that tag. Example: switching from tab 1 to tab 3 stores tab 1's state under
   * "SimpleFragmentHandler.Fragment1"; returning to tab 1 feeds that state back through
   * setInitialSavedState and deletes the key.
   */
  public final void selectTab(int tabIndex) {
    try {
      for (int i = 0; i < tabLayout.getChildCount(); ++i) {
        View tabButton = tabLayout.getChildAt(i);
        tabButton.setSelected(i == tabIndex);
      }

      SimpleFragmentHandler handler = tabHandler;
      Fragment current = handler.fragmentManager.findFragmentByTag("SimpleFragmentHandler.Fragment" + handler.currentIndex);
      if (current != null) {
        // Selecting the tab that is already shown leaves the existing fragment untouched.
        if (tabIndex == handler.currentIndex) {
          return;
        }
        // Keep the state of the fragment that is being replaced.
        // The fragment must be registered in its manager, otherwise this throws.
        // A null state is stored when no state bundle is produced.
        handler.savedStates.putParcelable(current.getTag(), handler.fragmentManager.saveFragmentInstanceState(current));
      }
      // Set before the fragment is built, so the index has already changed if a later step throws.
      handler.currentIndex = tabIndex;

      Fragment fragment = null;
      switch (tabIndex) {
        case 0:
          fragment = new CropFragment();
          break;
        case 1:
        case 2:
        case 3:
          // Tabs 1 to 3 share one fragment class and differ only in the "Type" argument: 1 is the
          // primary source, 2 the secondary source and 3 the texture source.
          Serializable type = tabIndex == 1 ? EffectsFragment.PRIMARY_SOURCE
              : tabIndex == 2 ? EffectsFragment.SECONDARY_SOURCE
              : EffectsFragment.TEXTURE_SOURCE;
          Bundle args = new Bundle();
          args.putSerializable("Type", type);
          fragment = new EffectsFragment();
          fragment.setArguments(args);
          break;
        case 4:
          fragment = new TextLayerFragment();
      }

      // An index outside 0 to 4 leaves the container empty: the old fragment is removed and
      // nothing replaces it.
      if (fragment == null) {
        if (current != null) {
          handler.fragmentManager.beginTransaction().remove(current).commit();
        }
      } else {
        String tag = "SimpleFragmentHandler.Fragment" + tabIndex;
        if (fragment.isAdded()) {
          throw new IllegalStateException("Fragment already added");
        }
        // A missing entry gives no initial state, so a tab opened for the first time starts fresh.
        fragment.setInitialSavedState((Fragment.SavedState) handler.savedStates.getParcelable(tag));
        handler.savedStates.remove(tag);
        int containerId = handler.containerId;
        if (containerId == 0) {
          throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        handler.fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
      }
    } catch (Throwable e) {
      // Rethrows every throwable unchanged, checked ones included, without a throws clause.
      throw sneakyThrow(e);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Rebuilt on each invalidateOptionsMenu call, which onResume triggers, so the loading views
    // follow the saver's current task.
    EditorController controller = editorController;
    MenuItem shareItem = menu.add(R.string.menu_share).setIcon(R.drawable.ic_share_white_24dp);
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    ImageSaver saver = EditorController.saver;
    // Show progress instead of the action while a matching task is running.
    Loader<Uri>.LoadTask shareTask = saver.queue.task;
    int shareTaskType = shareTask == null ? -1 : shareTask.requestCode;
    // While the queued task has request code 3, the share action shows a loading view and gets no
    // click listener; no task maps to -1, which leaves both actions clickable.
    if (shareTaskType == 3) {
      shareItem.setActionView(R.layout.actionbar_loading);
    } else {
      shareItem.setOnMenuItemClickListener(new ShareClickListener(controller));
    }
    MenuItem saveItem = menu.add(R.string.save).setIcon(R.drawable.ic_save_white_24dp);
    saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    Loader<Uri>.LoadTask saveTask = saver.queue.task;
    int saveTaskType = saveTask == null ? -1 : saveTask.requestCode;
    // Request codes 1 and 2 put the save action into the loading state.
    if (saveTaskType == 1 || saveTaskType == 2) {
      saveItem.setActionView(R.layout.actionbar_loading);
    } else {
      saveItem.setOnMenuItemClickListener(new SaveClickListener(controller));
    }
    menu.add(R.string.sessionHistory).setOnMenuItemClickListener(new OpenHistoryListener(this));
    // The pay item is left out once the product is owned; its click is handled in
    // onOptionsItemSelected rather than by a listener.
    if (!EffectsBilling.getInstance(this).isPurchased()) {
      menu.add(0, payMenuId, 0, R.string.get_more_effects_pay);
    }
    menu.add(R.string.preferences).setOnMenuItemClickListener(new OpenPreferencesListener(this));

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy() {
    EditorController controller = editorController;
    ImageSaver saver = EditorController.saver;
    Activity activity = controller.activity;
    // The static saver outlives the activity, so a running save is cancelled only when the
    // activity is really finishing, not on a configuration change.
    if (activity.isFinishing()) {
      saver.queue.cancel();
    }

    BillingSession session = billingManager;
    // The billing connection is closed only if it reached the ready state.
    if (session.client.isReady()) {
      session.client.endConnection();
    }
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    // The share callback holds this activity, so it is detached while paused and a new one is
    // attached in onResume.
    EditorController.saver.queue.setListener(null);
    // Purchase broadcasts are handled only between onResume and onPause.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, new IntentFilter(BuyEffectsDialog.ACTION_BUY_EFFECTS));

    EffectsBilling billing = EffectsBilling.getInstance(this);
    String incent = RemoteSettings.getString("incent", "");
    // An empty remote value leaves the flag unchanged; any other value enables incentives only if
    // it is exactly "true", so "false" or "yes" disable them.
    if (!TextUtils.isEmpty(incent)) {
      billing.incentivesEnabled = TextUtils.equals(incent, "true");
    }
    updateAdVisibility();

    EditorController controller = editorController;
    ImageSaver saver = EditorController.saver;
    AppCompatActivity activity = controller.activity;
    String appLink = controller.appLink;
    String storageDir = controller.storageDir;
    Runnable refreshMenu = activity::invalidateOptionsMenu;
    // appLink must be non-null before the share callback is built.
    Preconditions.check("checkDebug", appLink != null);
    saver.queue.setListener(new ShareImageCallback(activity, refreshMenu, appLink, storageDir));
    // Rebuilds the menu at once so that the loading views match the saver's task.
    refreshMenu.run();
    Interstitials.InterstitialData pendingAd = controller.pendingAd;
    // A pending interstitial is shown at most once: only when showAdOnResume is set, and it is
    // cleared after showing.
    if (pendingAd != null && controller.showAdOnResume) {
      Interstitials.show(controller.activity, pendingAd, true, null, Interstitials.InterstitialLocation.IN_APP);
      controller.pendingAd = null;
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    SimpleFragmentHandler handler = tabHandler;
    // Stores the tab index and the per-tag fragment states; the handler receives this same bundle
    // in onCreate.
    outState.putInt("SimpleFragmentHandler.CurrentIndex", handler.currentIndex);
    outState.putBundle("SimpleFragmentHandler.SavedStates", handler.savedStates);
  }

  /**
   * Records ownership as "internal_setting" = true in the default preferences of the billing
   * context, then updates the ads right away; apply writes to disk in the background, but the
   * in-memory value changes immediately.
   */
  public static void markPurchased(EditorActivity activity) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EffectsBilling.getInstance(activity).context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("internal_setting", true);
    editor.apply();
    activity.updateAdVisibility();
  }

  /**
   * Adds a banner only when the container is empty, so repeated calls never stack banners; once
   * purchased, the container is hidden and emptied. Interstitials are switched even when the
   * layout has no ad container.
   */
  public final void updateAdVisibility() {
    boolean adsEnabled = !EffectsBilling.getInstance(this).isPurchased();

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
    // If the leave confirmation is shown, the back press is consumed; otherwise the default back
    // handling runs.
    if (!LeaveConfirmDialog.showIfEnabled(this)) {
      super.onBackPressed();
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Up finishes the activity unless the leave dialog is shown; the item counts as handled either
    // way.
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

    EditorController controller = editorController;
    if (requestCode == EditorController.SAVE_REQUEST_CODE || requestCode == EditorController.SHARE_REQUEST_CODE) {
      // Only the first result is checked; an empty array, as from a cancelled request, counts as
      // denied and shows the storage error. A granted share request resumes with true, a granted
      // save request with false.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        controller.saveImage(requestCode == EditorController.SHARE_REQUEST_CODE);
      } else {
        Toast.makeText(controller.activity, R.string.external_storage_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Lets a BuyEffectsDialog broadcast start the purchase flow here; it is registered only while
   * the activity is resumed.
   */
  public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      startPurchase();
    }
  };

  public final void startPurchase() {
    // If the product is already owned, success is reported and no flow starts.
    if (EffectsBilling.getInstance(this).isPurchased()) {
      Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
      return;
    }

    BillingSession session = billingManager;
    LaunchFlowTask launchTask = new LaunchFlowTask(session);
    // The launch task runs through a connection check on the UI thread.
    session.activity.runOnUiThread(new ConnectionCheckRunnable(session, launchTask));
  }

  /**
   * Set in onCreate; onDestroy and startPurchase read it.
   */
  public BillingSession billingManager;

  public final PurchaseCallbacks billingListener = new PurchaseCallbacks() {
    @Override
    public final void onConsumed(BillingSession manager, PurchaseInfo outcome) {
      // Purchased
      if (outcome.isSuccess()) {
        // Only the "effects1" product unlocks anything; success for any other product changes
        // nothing.
        if (outcome.getSku().equals("effects1")) {
          markPurchased(EditorActivity.this);
        }
      }
      else {
        // Unprocessed purchase: acknowledge it if that has not happened yet.
        if (outcome instanceof PurchaseItem) {
          Purchase purchase = ((PurchaseItem) outcome).purchase;
          if (!purchase.isAcknowledged()) {
            // Building the parameters throws when the purchase has no token.
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgeTask acknowledgeTask = new AcknowledgeTask(manager, params, purchase);
            // The acknowledgement runs on the UI thread after a connection check, the same way as
            // the launch flow.
            manager.activity.runOnUiThread(new ConnectionCheckRunnable(manager, acknowledgeTask));
          }
        }
      }
    }

    @Override
    public final void onFailed(BillingSession manager, PurchaseInfo outcome) {
      Toast.makeText(EditorActivity.this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCancelled(BillingSession manager) {
    }

    @Override
    public final void onFinished(BillingSession manager) {
      Toast.makeText(EditorActivity.this, R.string.billing_failed, Toast.LENGTH_SHORT).show();
      EffectsBilling.getInstance(EditorActivity.this).handleFailure(EditorActivity.this);
    }

    @Override
    public final void onPurchaseItem(BillingSession manager, PurchaseInfo outcome, ProductInfo details) {
      // Every bought product is logged, for example as event "state_effects1", but only "effects1"
      // shows the success toast and marks ownership.
      if (outcome.getSku().equals("effects1")) {
        Toast.makeText(EditorActivity.this, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
        markPurchased(EditorActivity.this);
      }

      Analytics.getInstance().track(100, "purchase");
      Analytics.logEvent("billingv3", "state_" + outcome.getSku(), "", 1L);
    }
  };

  // Rethrows any throwable without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
