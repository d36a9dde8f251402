/*
 * Builds cross-promotion icon ads from a JSON config and picks entries whose apps are not
 * installed on the device. The config comes from shared preferences or, failing that, the manifest
 * metadata. The constructor schedules a DispatchRunnable through UpdateCheck and then loads the
 * config. The volatile config field is always replaced by a complete new object, so pickAds works
 * on one consistent snapshot even if loadConfig runs again. IconAdUnit creates the single shared
 * instance lazily under a class lock.
 */
package com.zalnonex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cmn.UpdateCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.DispatchRunnable;
import app.ads.OpenMarketRunnable;

import app.interstitial.PlayStoreRedirector;
import app.interstitial.MetricsReporter;

import app.core.AppContext;
import app.core.AppProperties;
import app.core.PackageUtil;
import app.core.SignatureChecker;

import text.Strings;

import proto.ErrorReport;

public final class IconAdLoader {

	public static IconAdLoader instance;
	public volatile AdConfig config;

	public static final class AdConfig {

		public final ArrayList<AdEntry> entries;
		/**
		 * Mode 2 keeps the order of the config. Mode 1, set by "select":"random", makes pickAds
		 * shuffle the order again on every call.
		 */
		public int selectionMode;
		public PlayStoreRedirector.ClickInfo tracker;

		public AdConfig() {
			this.entries = new ArrayList();
			this.selectionMode = 2;
		}

	}

	public static final class AdEntry {
		public String imageUrl;
		public String name;
		public String href;
		public String packageName;
		public String overlay;
	}

	/**
	 * Turns short names from the config into package names. "at/x" and "scm/x" get the matching
	 * fixed prefix before x, and any other name containing a slash is returned unchanged. A name
	 * containing a dot is taken as already qualified. A bare name such as "foo" gets the default
	 * prefix.
	 */
	public static String resolvePackageName(String name) {

		if (name.contains("/")) {
			String[] parts = name.split("/");
			if (parts[0].equals("at")) {
				return "com.zalnonex." + parts[1];
			}

			return parts[0].equals("scm") ? ("com.appspot.swisscodemonkeys." + parts[1]) : name;
		}

		boolean qualified = name.contains(".");
		if (!qualified) {
			name = StringUtils.concat("com.appspot.swisscodemonkeys.", name);
		}

		return name;
	}

	public IconAdLoader() {

		UpdateCheck.execute(new DispatchRunnable(this, 0));
		this.loadConfig();
	}


	public static final class AdItem {
		public String appName;
		public String packageName;
		public String imageUrl;
		public OpenMarketRunnable clickHandler;

		public AdItem() {
		}
	}

	/**
	 * Walks the entries in config order or shuffled order and keeps those whose package is not
	 * installed, returning as soon as count items are collected. Example: with five entries, the
	 * first one installed, and count 1, the result holds one item for the second entry. Each
	 * item's click handler captures this config snapshot, the context, the tracking source, the
	 * campaign and onFinished.
	 */
	public final List<AdItem> pickAds(Context context, String campaign, int count, Runnable onFinished) {
		String source = AppProperties.getInstance().trackingPackage;
		// Reading the volatile field once keeps the whole call on one config even if loadConfig
		// replaces it meanwhile.
		AdConfig adConfig = config;

		if (adConfig.entries.isEmpty()) {

			return Collections.emptyList();
		}

		ArrayList<AdItem> dest = new ArrayList(Math.min(count, adConfig.entries.size()));
		ArrayList<Integer> orders = new ArrayList(adConfig.entries.size());

		int i = 0;
		while (i < adConfig.entries.size()) {

			orders.add(i);
			i = i + 1;
		}

		if (adConfig.selectionMode == 1) {

			Collections.shuffle(orders);
		}

		Iterator iterator = orders.iterator();
		while (iterator.hasNext()) {

			Integer index = (Integer) iterator.next();

			int intIndex = index.intValue();

			AdEntry entry = adConfig.entries.get(intIndex);

			String packageName = entry.packageName;

			PackageInfo packageInfo;
			try {
				// NameNotFoundException is the normal "not installed" answer. Any other error is
				// reported to metrics when the app context is set, and is also treated as not
				// installed, so the ad can still be offered.
				packageInfo = PackageUtil.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException exception) {
				packageInfo = null;
			} catch (Throwable throwable) {
				if (AppContext.appContext != null) {
					MetricsReporter reporter = MetricsReporter.getInstance();
					ErrorReport.Builder builder = MetricsReporter.newReport(4);
					String message = String.valueOf(throwable.getMessage());
					builder.copyOnWrite();
					ErrorReport report = builder.instance;
					message.getClass();
					report.bitField |= 0x10;
					report.message = message;
					reporter.report(builder);
				}
				packageInfo = null;
			}

			boolean appInstalled = packageInfo != null;

			if (!appInstalled) {

				AdItem item = new AdItem();
				String pName = entry.packageName;
				item.packageName = pName;
				item.appName = entry.name;
				String imageUrl = entry.imageUrl;
				// Without an "img" value, the icon URL is built from a fixed path plus the package
				// name. The package name is shortened by stripPackagePrefix when that call returns
				// a result.
				if (imageUrl == null) {
					String strippedName = SignatureChecker.stripPackagePrefix(pName);
					if (strippedName != null) {
						pName = strippedName;
					}

					imageUrl = Strings.join("https://www.promo-host.example/iconad/", pName, ".png");
				}

				item.imageUrl = imageUrl;
				item.clickHandler = new OpenMarketRunnable(adConfig, context, entry, item, source, campaign, onFinished);
				dest.add(item);
			}

			// The limit is checked after every entry, whether or not that entry produced an item.
			if (dest.size() >= count) {
				return dest;
			}

		}

		return dest;
	}

	/**
	 * The preference value "scm_promotions" takes priority; when it is empty, the manifest
	 * metadata value of the same key is used. An empty value, or the text "disabled", leaves a
	 * config with no entries, so pickAds returns nothing. Each object in "apps" needs "pkg" and
	 * "name"; "img", "href" and "overlay" are optional and stay null when absent.
	 */
	public final void loadConfig() {
		AdConfig config = new AdConfig();
		String promotions = PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getString("scm_promotions", null);
		if (TextUtils.isEmpty(promotions)) {
			Bundle metaData = AppProperties.getInstance().metaData;
			if (metaData == null) {
				promotions = null;
			} else {
				promotions = metaData.getString("scm_promotions");

			}
		}

		if (TextUtils.isEmpty(promotions) || "disabled".equals(promotions)) {
			promotions = null;
		}

		if (!TextUtils.isEmpty(promotions)) {
			try {
				JSONObject root = new JSONObject(promotions);
				JSONArray apps = root.optJSONArray("apps");
				if (apps != null) {
					for (int index = 0; index < apps.length(); index++) {
						JSONObject item = apps.getJSONObject(index);
						String pkg = resolvePackageName(item.getString("pkg"));
						AdEntry entry = new AdEntry();
						entry.name = item.getString("name");
						entry.packageName = pkg;
						entry.imageUrl = item.optString("img", null);
						entry.href = item.optString("href", null);
						entry.overlay = item.optString("overlay", null);
						config.entries.add(entry);

					}
				}

				// Any "select" value other than "random", including none at all, keeps the default
				// mode 2.
				promotions = root.optString("select", "");
				if ("random".equals(promotions)) {
					config.selectionMode = 1;
				}

			} catch (JSONException exception) {

			}

		}

		// The fully built object is published in a single volatile write, so readers never see a
		// partly filled entry list.
		this.config = config;
	}

}
