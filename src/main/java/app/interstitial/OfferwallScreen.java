/*
 * A Screen that builds the offer wall URL lazily from the host arguments, options and metrics,
 * then loads it in a configured WebView with the adApi bridge and a loading overlay on top. The
 * constructor may start stats logging by a remote chance and sets up timing capture. createView
 * must set args, options, source and baseUrl before urlProvider runs, and it starts building the
 * URL on the worker pool. loadWhenReady is called twice: once to load at once if the URL is done,
 * and once to wait for it in a BackgroundTask. The overlay hides when progress passes a threshold
 * or after 2500 ms.
 */
package app.interstitial;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.core.AdInfo;
import app.core.AppProperties;
import app.core.BackgroundTask;
import app.core.FlushTask;
import app.core.LazyValue;
import app.core.PlatformCompat;
import app.core.Preconditions;
import app.core.PrefsStore;
import app.core.UiUtils;
import app.core.ValueProvider;
import app.core.WebViewUtils;
import display.DisplayUtils;
import proto.AdRequest;
import proto.OfferRequest;
import proto.Placement;
import text.Strings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Shows the offerwall in a WebView. The page URL is built once, off the main thread when possible,
 * and loaded behind a loading overlay.
 */
public final class OfferwallScreen extends Screen {
	
	/**
	 * isAppPopup is true only for these sources.
	 */
	public static final Set<Placement> appPopupSources = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			Placement.SKIPPED_INTERSTITIAL, Placement.DIRECT, Placement.USER_COMEBACK_INTERSTITIAL_EVENT,
			Placement.ACTIVITY_STARTED_INTERSTITIAL_EVENT)));
	/**
	 * Always set. Its values list is non-null only when logging had started at construction, and
	 * buildRequest and the report read it while the URL is built.
	 */
	public final BuilderFieldSetter metrics;
	
	public Bundle args;
	/**
	 * Created in createView; the back, pause, resume and destroy callbacks use it without a check,
	 * so they depend on createView having returned a view.
	 */
	public WebView webView;
	/**
	 * The overlay shown over the WebView until hideLoading sets it to GONE.
	 */
	public LinearLayout loadingView;
	
	public Placement source;
	public InterstitialOptions options;
	/**
	 * Set at construction; logged durations are measured from here.
	 */
	public long startTime = SystemClock.elapsedRealtime();
	/**
	 * Chosen in createView from the source. shouldOverrideUrlLoading also uses it to keep the
	 * offer wall's own pages inside the WebView.
	 */
	public String baseUrl;
	/**
	 * Exposed to page script as adApi; onPaused sends an impression through it.
	 */
	public OfferWallBridge bridge;
	
	/**
	 * Set only when the URL was already computed and loaded synchronously.
	 */
	public boolean loadStarted = false;
	/**
	 * Stays null unless logging has started, which makes recordTiming a no-op.
	 */
	public ArrayList<Long> timings = null;
	
	/**
	 * Computed once and needs source, options and args, so it must not be read before createView
	 * has set them.
	 */
	public LazyValue<String> urlProvider = new LazyValue<>(
			new ValueProvider<String>() {
		@Override
		public String get() {
			// Every setter calls copyOnWrite before writing the builder's instance and then ORs
			// that field's own bit into bitField. message is read again after each copyOnWrite
			// because the instance may have been replaced.
			OfferRequest.Builder request = OfferRequest.newBuilder();
			int orientation = themedContext.getResources().getConfiguration().orientation;
			request.copyOnWrite();
			OfferRequest message = request.instance;
			message.bitField |= 0x20;
			message.orientation = orientation;
			// source is read from the screen at this moment, so createView must already have set
			// it.
			Placement source = OfferwallScreen.this.source;
			request.copyOnWrite();
			message = request.instance;
			message.bitField |= 2;
			message.sourceId = source.id;
			// -1 means no banner type was passed, so the field stays unset.
			int bannerType = args.getInt("bt", -1);
			if (bannerType != -1) {
				request.copyOnWrite();
				message = request.instance;
				message.bitField |= 4;
				message.bannerType = bannerType;
			}
			// containsKey tells a stored false apart from a missing "bo", which getBoolean alone
			// would also read as false.
			if (args.containsKey("bo")) {
				boolean bannerOverlay = args.getBoolean("bo");
				request.copyOnWrite();
				message = request.instance;
				message.bitField |= 8;
				message.bannerOverlay = bannerOverlay;
			}
			AdInfo adId = options.adId;
			if (adId != null) {
				int adType = adId.adType;
				request.copyOnWrite();
				message = request.instance;
				message.bitField |= 0x40;
				message.adType = adType;
			}
			// The key is "full" or "frag" depending on the host, appended to customAnalytics with
			// "&" when that is not empty.
			String layout = host.isHostActive() ? "full" : "frag";
			String customAnalytics = options.customAnalytics;
			// Example: customAnalytics "x=1" in an active host gives the key "x=1&full"; an empty
			// customAnalytics gives just "full".
			layout = TextUtils.isEmpty(customAnalytics) ? layout :
					Strings.join(customAnalytics, "&", layout);
			request.copyOnWrite();
			message = request.instance;
			message.bitField |= 0x10;
			message.key = layout;
			// Uses "&" when the base URL already has a query string.
			String url = baseUrl + (baseUrl.contains("?") ? "&" : "?") +
					encodeParams(metrics.buildRequest(request.build(), "ow",
							metrics.settings.buildReport(metrics.values, true)));
			// Logs the finished key, the milliseconds from construction to this point and any
			// metric values collected, then returns the URL.
			StatsLog.LogEvent event = new StatsLog.LogEvent(13, "baseurl_built");
			event.setMessage(request.instance.key);
			event.putValue(1, (int) (SystemClock.elapsedRealtime() - startTime));
			List<Long> values = metrics.values;
			event.addEntries(values == null ? Collections.EMPTY_LIST : values);
			event.send();
			return url;
		}
	});
	
	public OfferwallScreen(ScreenHost host) {
		super(host);
		// The config default of "0.0" means this random gate never starts logging.
		double logChance = Math.random();
		double offerwallVisitProbability = Double.parseDouble(
				RemoteSettings.getString("log_offerwall_chance", "0.0"));
		// A draw below the remote chance asks StatsLog to start logging. For example, with a
		// chance of 0.1, about one screen in ten tries.
		if (logChance < offerwallVisitProbability) { StatsLog.startLogAsync("random_ow_start"); }
		// logStarted decides whether metric values and timing marks are collected. When it is
		// false, metrics gets a null list and timings stays null.
		if (StatsLog.logStarted) {
			metrics = new BuilderFieldSetter(new ArrayList<Long>());
			timings = new ArrayList<>();
		} else {
			metrics = new BuilderFieldSetter(null);
		}
		// The first timing mark is the construction itself.
		recordTiming();
	}
	
	@Override
	public boolean onBackPressed() {
		// Back goes through the WebView history first; returning true means the press was used
		// here.
		if (webView.canGoBack()) {
			new StatsLog.LogEvent(13, "webview_backpress").send();
			webView.goBack();
			return true;
		} else {
			new StatsLog.LogEvent(13, "backpress").send();
			return false;
		}
	}
	
	@Override
	public View createView(Bundle args, Bundle savedState) {
		// Timing marks are taken between the steps of createView, and webview_loadurl sends the
		// whole list.
		recordTiming();
		this.args = args;
		options = (InterstitialOptions)args.getSerializable("intlop");
		// Without options the screen returns no view, and nothing else is set up.
		if (options == null) {
			Preconditions.warn("Can't show offerwall without options");
			return null;
		}
		// A missing "src" reads as -1.
		source = Placement.fromId(args.getInt("src", -1));
		// NO_PLAY_STORE loads from a separate server list.
		baseUrl = source != Placement.NO_PLAY_STORE ? ServerConfigs.offerwallServers.toString() :
				ServerConfigs.noGooglePlayServers.toString();
		// Starts building the URL early so the first loadWhenReady call may find it ready.
		BackgroundTask.runOnWorkerPool(new Runnable() {
			@Override
			public void run() {
				// This worker task and a later BackgroundTask may both call get(); the LazyValue
				// computes the URL only once.
				urlProvider.get();
			}
		});
		recordTiming();
		
		webView = WebViewUtils.createWebView(themedContext);
		// createWebView may return null, and the screen then has no view.
		if (webView == null) { return null; }
		recordTiming();
		// The offer wall page must not call showOfferWall on its own bridge. onClick reports an ad
		// click under this screen's id, and onClose closes the screen.
		bridge = new OfferWallBridge(getActivity(), true,
				new OfferWallBridge.OfferWallListener() {
			@Override public void onShowOfferWall() {
				Preconditions.fail("AdJavaScriptInterface.showOfferWall() called from offerwall");
			}
			
			@Override
			public void onClick() {
				EventListeners.sendEvent(getScreenId(), EventListeners.ScreenEvent.AD_CLICKED);
			}
			
			@Override
			public void onClose() { close(); }
		}, options.adId);
		// For NO_PLAY_STORE, tracking is turned off on the bridge.
		if (source == Placement.NO_PLAY_STORE) { bridge.setNoTracking(); }
		recordTiming();
		
		// The WebView cache is cleared at most once every three days
		PrefsStore prefs = RemoteSettings.getPrefs();
		long now = System.currentTimeMillis();
		long lastClear = prefs.getLong("last_cache_clear", 0L);
		// A stored 0 means no time was recorded, and a clock set back gives now < lastClear. In
		// both cases the current time is written without clearing. Three days is 3 × 86,400,000 =
		// 259,200,000 ms.
		if (lastClear != 0L && now >= lastClear) {
			// Example: with lastClear at 1000000 and now at 260300000, 260300000 > 260200000, so
			// the cache is cleared and now is stored. With now at 200000000, now is reset to
			// lastClear and nothing is written.
			if (now > 259200000L + lastClear) {
				webView.clearCache(true);
			} else {
				// Keeping lastClear means nothing is written below.
				now = lastClear;
			}
		}
		// Writes are batched: the value is queued and a single flush is scheduled 100 ms later.
		// compareAndSet stops a second flush from being scheduled.
		if (now != lastClear) {
			synchronized (prefs) {
				prefs.longs.put("last_cache_clear", now);
			}
			prefs.version.incrementAndGet();
			if (prefs.scheduled.compareAndSet(false, true)) {
				UiUtils.postToMainDelayed(new FlushTask(prefs), 100L);
			}
		}
		// The settings below are applied after the defaults, so they take precedence over whatever
		// the defaults set.
		WebViewUtils.applyDefaults(webView);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setBlockNetworkImage(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		// Page script reaches the bridge as adApi; the error page's Cancel button calls
		// adApi.close().
		webView.addJavascriptInterface(bridge, "adApi");
		webView.setWebChromeClient(new OfferwallChromeClient());
		// Color 0 is fully transparent, so the WebView draws no background of its own.
		webView.setBackgroundColor(0);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
			                            String failingUrl) {
				// The closed state and connectivity are read once, then used both in the log
				// message and in the choice below.
				boolean closed = isHostClosed();
				boolean online = ViewUtils.isOnline();
				StatsLog.LogEvent event = new StatsLog.LogEvent(13, "webview_error");
				event.setMessage("error " + errorCode + " " + description + " on url " + failingUrl +
						" isClosed: " + closed + " has internet: " + online);
				event.send();
				// When offline, a toast is shown and the screen closes instead of showing the
				// error page.
				if (!online && !closed) {
					Toast.makeText(themedContext, "You are not connected to the internet",
							Toast.LENGTH_SHORT).show();
					// After closing, no error page is loaded into the WebView.
					close();
					return;
				}
				// '#' is written as %23 because loadData decodes percent escapes. Cancel closes
				// through the adApi bridge.
				view.loadData("<html><body style=\"color: %23444; background-color: %23fff\"><h2>There was a network error.</h2><p>Please check your internet connection and <a href=\""
						+ TextUtils.htmlEncode(failingUrl)
						+ "\"> click here to try again</a>.</p><p><button onclick=\"adApi.close()\">Cancel</button></p></body></html>",
						"text/html", "utf-8");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// After closing, every navigation is swallowed.
				if (isHostClosed()) {
					return true;
				}
				// Relative, base-URL and data: URLs stay in the WebView. Others are tried as a
				// store link, then as an external link, and stay in the WebView if neither handles
				// them.
				if (!url.startsWith("/") && !url.startsWith(baseUrl) && !url.startsWith("data:")) {
					StatsLog.LogEvent event = new StatsLog.LogEvent(13, "url_fallthrough");
					event.setMessage(url);
					event.send();
					Uri uri = Uri.parse(url);
					// startViewIntent is tried only when openPlayStoreUri returns false. If either
					// returns true, the WebView does not load the url.
					return PlayStoreRedirector.openPlayStoreUri(getActivity(), uri) ||
							PlayStoreRedirector.startViewIntent(getActivity(), uri);
				}
				return false;
			}
		});
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		recordTiming();
		loadingView = new LinearLayout(themedContext);
		recordTiming();
		// Loads now only if the URL is already computed; otherwise it waits for the second call.
		loadWhenReady(false);
		recordTiming();
		int padding = DisplayUtils.dpToPx(16.0F);
		// A rounded box whose corner radius equals the 16 dp padding, drawn behind the spinner and
		// the label.
		GradientDrawable background = new GradientDrawable();
		background.setColor(-2013265920);
		background.setCornerRadius(padding);
		ProgressBar progressBar = new ProgressBar(themedContext);
		progressBar.setIndeterminate(true);
		// setIndeterminateTintList exists only from Lollipop on, so earlier versions keep the
		// default spinner color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.LTGRAY));
		}
		TextView label = new TextView(themedContext);
		// Id 25 gives the loading text shown under the spinner.
		label.setText(LocalizedStrings.get(25, AppProperties.getInstance().language));
		label.setTextColor(Color.LTGRAY);
		label.setPadding(0, padding, 0, 0);
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		PlatformCompat.getInstance().setBackground(loadingView, background);
		loadingView.setPadding(padding, padding, padding, padding);
		loadingView.addView(progressBar, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingView.addView(label, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordTiming();
		// The container holds the WebView with the overlay above it.
		RelativeLayout container = ViewUtils.createContainer(webView, loadingView);
		// Falls back to computing the URL in the background and loading it when ready.
		loadWhenReady(true);
		recordTiming();
		return container;
	}
	
	public void recordTiming() {
		if (timings != null) { timings.add(SystemClock.elapsedRealtime()); }
	}
	
	public void loadWhenReady(boolean whenReady) {
		// loadStarted is set only on the path that loads at once, so after such a load the second
		// call returns without loading again.
		if (loadStarted) { return; }
		final Runnable loadRunnable = new Runnable() {
			@Override public void run() {
				// get() returns the same URL on every path because the LazyValue computes it once.
				webView.loadUrl(urlProvider.get());
				// Hides the overlay after 2500 ms even if progress never passes the threshold.
				loadingView.postDelayed(new Runnable() {
					@Override public void run() { hideLoading(OfferwallScreen.this, "2500 expired"); }
				}, 2500);
				StatsLog.LogEvent event = new StatsLog.LogEvent(13, "webview_loadurl");
				event.addEntries(timings);
				event.putValue(1, (int) (SystemClock.elapsedRealtime() - startTime));
				event.send();
			}
		};
		// computed means the URL already exists, so get() returns it here without building it on
		// this thread.
		if (urlProvider.computed) {
			loadRunnable.run();
			loadStarted = true;
		} else if (whenReady) {
			// The background step only builds the URL; the WebView load happens in onPostExecute.
			new BackgroundTask<Void, Void, Void>() {
				@Override public Void doInBackground(Void... ignore) {
					urlProvider.get();
					return null;
				}
				
				@Override public void onPostExecute(Void ignore) {
					loadRunnable.run();
				}
			}.execute();
		}
	}
	
	public static void hideLoading(OfferwallScreen screen, String message) {
		// Does nothing after closing or once hidden, so it logs at most once.
		if (screen.isHostClosed() || screen.loadingView.getVisibility() == View.GONE) { return; }
		// The message records what hid the overlay, either the progress value or the timeout.
		StatsLog.LogEvent event = new StatsLog.LogEvent(13, "hide_loading");
		event.setMessage(message);
		event.send();
		screen.loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Serializes the request, gzips it and base64-encodes it as URL-safe, unwrapped and unpadded,
	 * giving a single "data=" query parameter.
	 */
	public static String encodeParams(AdRequest.AdRequestBuilder request) {
		// The request is serialized before gzip, so the server receives the message bytes
		// compressed and then encoded.
		byte[] serialized = request.build().toByteArray();
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
			gzip.write(serialized);
			gzip.flush();
			// Closing writes the gzip trailer before the bytes are read.
			gzip.close();
		} catch (Exception e) {
			// ignored; whatever was written so far is encoded
		}
		// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_PADDING drops the '='
		// characters, so the value fits in a query string without percent escapes.
		return "data=" + Base64.encodeToString(gzipped.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP |
				Base64.NO_PADDING);
	}
	
	@Override
	public String getScreenName() { return "offerwall"; }
	
	@Override
	public void onDestroyed() {
		// JavaScript is turned off when the screen is destroyed, so page script stops running in
		// the WebView.
		webView.getSettings().setJavaScriptEnabled(false);
	}
	
	@Override
	public void onResumed() {
		PlatformCompat.getInstance().onResume(webView);
	}
	
	@Override
	public void onPaused() {
		PlatformCompat.getInstance().onPause(webView);
		// An impression is sent on every pause while a bridge exists.
		if (bridge != null) { bridge.sendImpression(); }
	}
	
	@Override public boolean isAppPopup() {
		// A source that is null or not in the set gives false.
		return appPopupSources.contains(source);
	}
	
	public final class OfferwallChromeClient extends WebChromeClient {
		public int progressThreshold;
		
		/**
		 * The threshold comes from the remote "ophs" setting with a default of 20. Progress is
		 * compared with a strict greater-than, so with 20 a progress of 21 hides the overlay and
		 * 20 does not.
		 */
		public OfferwallChromeClient() {
			// Defaults to 20; the overlay hides once progress exceeds it.
			progressThreshold = RemoteSettings.getInt(20, "ophs");
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Each console message is logged with its source, line and text instead of going to
			// the default console.
			StatsLog.LogEvent event = new StatsLog.LogEvent(13, "JS_console");
			event.setMessage("message: " + consoleMessage.sourceId() +
					":" + consoleMessage.lineNumber() + " - " + consoleMessage.message());
			event.send();
			// Returning true suppresses the default console logging.
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Always confirm all Javascript alerts without giving the user an option.
			StatsLog.LogEvent event = new StatsLog.LogEvent(13, "JS_alert");
			event.setMessage(message + " - " + url);
			event.send();
			// confirm() lets the page's script go on, and returning true tells the WebView that no
			// dialog of its own is needed.
			result.confirm();
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, final int progress) {
			// hideLoading touches views, so it runs on the main thread.
			if (progress > progressThreshold) { UiUtils.runOnMain(new Runnable() {
				// Progress reports can come many times; hideLoading returns early once the overlay
				// is hidden, so it logs only once.
				@Override public void run() { hideLoading(OfferwallScreen.this, "progress " + progress); }
			}); }
			super.onProgressChanged(view, progress);
		}
	}
}
