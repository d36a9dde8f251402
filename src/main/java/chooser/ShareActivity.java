/*
 * Builds a custom share chooser for the Intent passed in EXTRA_INTENT. It lists the activities
 * that can handle it (minus this app's own), merges in extra targets from the "display_items"
 * extra, and splits them into three groups by past use from ShareHistory. Each group gets its own
 * ShareTargetAdapter, and a MergeAdapter joins them into one list with headers. Taps go to
 * ShareItemClickListener. When the launched share returns with REQUEST_CODE, an interstitial
 * prepared in onCreate may be shown before ActivityFinisher closes the chooser.
 */
package chooser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import adapters.MergeAdapter;
import app.ads.Interstitials;
import analytics.Analytics;
import app.settings.AdConfig;
import app.core.PackageUtil;
import app.core.UiUtils;

import handlers.BluetoothShareHandler;
import handlers.EmailShareHandler;
import handlers.MessagingShareHandler;
import handlers.ShareIntentHandler;

import share.chooser.ActivityFinisher;
import share.chooser.ClipboardSpan;
import share.chooser.ResolveInfoTarget;
import share.chooser.ShareHistory;
import share.chooser.ShareItemClickListener;
import share.chooser.ShareTarget;
import share.chooser.TargetComparator;

import app.util.StringUtils;

public class ShareActivity extends Activity {
	/**
	 * Taken once from UiUtils.nextSequence() when the class loads, so onActivityResult can pick
	 * out results of shares started from this chooser.
	 */
	public static final int REQUEST_CODE = UiUtils.nextSequence();
	/**
	 * Static, so one set of handler instances is shared by every ShareActivity in the process.
	 */
	public static final ShareHandler[] HANDLERS = new ShareHandler[] {
		new BluetoothShareHandler(),
		new EmailShareHandler(),
		new MessagingShareHandler(),
		new ShareIntentHandler()
	};
	
	public static final ArrayList<ShareCallback> CALLBACKS = new ArrayList<ShareCallback>();
	
	public Interstitials.InterstitialData interstitial;
	
	public Intent shareIntent;
	
	public ShareHistory shareHistory;
	
	/**
	 * Returns true when it has taken care of the share.
	 */
	public interface ShareHandler {
		/**
		 * Attempts to handle sharing.
		 */
		boolean handle(ShareActivity activity, String destination, Intent share, Intent launch);
	}
	
	public interface ShareCallback {
		void onShareCompleted();
	}
	
	public static final class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public View dividerView;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.share_activity);
	
		final Intent intent = getIntent();
		final Parcelable parcel = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a nested Intent there is nothing to resolve, so the chooser closes at once.
		if (!(parcel instanceof Intent)) {
			finish();
			return;
		}
	
		shareIntent = (Intent) parcel;
		
		CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
		if (title == null) {
			title = getText(R.string.complete_action_using) + "...";
		}
		
		TextView titleText = findViewById(R.id.titleText);
		titleText.setText(title);
		
		final String url = intent.getStringExtra("attribution_url");
		if (url != null) {
			TextView attributionText = findViewById(R.id.attribution);
			attributionText.setVisibility(View.VISIBLE);
			ClipboardSpan clipboardSpan = new ClipboardSpan(this, url);
			
			String attr1 = getString(R.string.attribution1);
			String totalString = StringUtils.concat(
					attr1, "\n\n", getString(R.string.attribution2));
			
			Spannable spannable = Spannable.Factory.getInstance().newSpannable(totalString);
			// The clickable span skips attribution1 and the two newlines and covers only
			// attribution2. If attribution1 has 10 characters, the span runs from 12 to the end.
			spannable.setSpan(clipboardSpan, attr1.length() + 2, totalString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			attributionText.setText(spannable);
		}
		
		shareHistory = new ShareHistory(this);
		
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same set
		// an implicit startActivity could reach.
		final List<ResolveInfo> installed = PackageUtil.getPackageManager()
			.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		final List<ResolveInfo> filteredInstalled;
		if (installed == null)
		{
			filteredInstalled = Collections.emptyList();
		}
		else
		{
			String thisAppPackageName = getApplication().getPackageName();
			
			// Entries from this app's own package are removed in place, so the chooser never
			// offers itself.
			for (Iterator<ResolveInfo> i = installed.iterator(); i.hasNext(); )
			{
				ResolveInfo info = i.next();
				ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo != null)
				{
					if (thisAppPackageName.equals(activityInfo.packageName))
						i.remove();
				}
			}
			
			filteredInstalled = installed;
		}
		
		final ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
		
		for (final ResolveInfo info : filteredInstalled)
		{
			final ShareTarget target = new ResolveInfoTarget(info);
			targets.add(target);
		}
		
		// The extra may hold one ShareTarget or an Iterable of them; any other type, or no extra,
		// adds nothing.
		Serializable additionalTargetsObject = getIntent().getSerializableExtra("display_items");
		Iterable<ShareTarget> additionalTargets = null;
		
		if (additionalTargetsObject instanceof ShareTarget)
		{
			additionalTargets = Collections.singletonList((ShareTarget) additionalTargetsObject);
		}
		else if (additionalTargetsObject instanceof Iterable)
		{
			@SuppressWarnings("unchecked")
			Iterable<ShareTarget> iterable = (Iterable<ShareTarget>)additionalTargetsObject;
			additionalTargets = iterable;
		}
		
		if (additionalTargets != null)
		{
			// An added target replaces every installed target with the same package name. The
			// removal only checks the installed list, because the added targets are appended
			// afterwards.
			for (final ShareTarget newItem : additionalTargets)
			{
				final String newPackageName = newItem.getPackageName();
				for (Iterator<ShareTarget> i = targets.iterator(); i.hasNext(); )
				{
					final ShareTarget existingItem = i.next();
					if (existingItem.getPackageName().equals(newPackageName))
						i.remove();
				}
			}
			
			for (final ShareTarget newItem : additionalTargets)
			{
				targets.add(newItem);
			}
		}
		
		// Split the targets by how often they were used before.
		final ShareHistory history = shareHistory;
		final ArrayList<ShareHistory.ScoredTarget> topTargets = new ArrayList<ShareHistory.ScoredTarget>();
		final ArrayList<ShareHistory.ScoredTarget> usedTargets = new ArrayList<ShareHistory.ScoredTarget>();
		final ArrayList<ShareHistory.ScoredTarget> otherTargets = new ArrayList<ShareHistory.ScoredTarget>();
		// Index 0 holds top targets, 1 used ones, 2 the rest; the group and adapter lists below
		// use the same indices.
		final ArrayList<ArrayList<ShareHistory.ScoredTarget>> split = new ArrayList<ArrayList<ShareHistory.ScoredTarget>>(3);
		split.add(topTargets);
		split.add(usedTargets);
		split.add(otherTargets);
		for (final ShareTarget target : targets)
		{
			// Frequency is the number of times the package name appears in the loaded history;
			// ScoredTarget turns it into a score.
			final int frequency = Collections.frequency(history.loadHistory(), target.getPackageName());
			final ShareHistory.ScoredTarget scoredTarget = new ShareHistory.ScoredTarget(target, frequency);
			target.prepare();
			// A score of 100 or more makes a top target, any other nonzero score a used one, and
			// zero puts it in the rest.
			if (scoredTarget.score >= 100.0F)
			{
				topTargets.add(scoredTarget);
				continue;
			}
			target.prepare();
			if (scoredTarget.score != 0.0F)
			{
				usedTargets.add(scoredTarget);
				continue;
			}
			otherTargets.add(scoredTarget);
		}
		// Each group is sorted by TargetComparator on its own, so a target never moves to another
		// group.
		for (final ArrayList<ShareHistory.ScoredTarget> part : split)
		{
			if (part.size() > 1)
			{
				Collections.sort(part, new TargetComparator(history));
			}
		}
		
		final ArrayList<ArrayList<ShareTarget>> groups = new ArrayList<ArrayList<ShareTarget>>();
		for (int i = 0; i < split.size(); ++i)
		{
			groups.add(new ArrayList<ShareTarget>());
			for (ShareHistory.ScoredTarget scoredTarget : split.get(i))
			{
				groups.get(i).add(scoredTarget.target);
			}
		}
		
		final ArrayList<ShareTargetAdapter> adapters = new ArrayList<ShareTargetAdapter>();
		for (final List<ShareTarget> group : groups)
		{
			adapters.add(new ShareTargetAdapter(this, this, group));
		}

		final MergeAdapter listAdapter = new MergeAdapter();
		
		// The top group is shown first and has no header; empty groups add neither header nor
		// adapter.
		if (!groups.get(0).isEmpty()) {
			listAdapter.addAdapter(adapters.get(0));
		}
		
		if (!groups.get(1).isEmpty()) {
			listAdapter.addView(createGroupHeader(R.string.top_apps));
			listAdapter.addAdapter(adapters.get(1));
		}
		
		if (!groups.get(2).isEmpty()) {
			listAdapter.addView(createGroupHeader(R.string.other_apps));
			listAdapter.addAdapter(adapters.get(2));
		}
		
		final ListView targetList = findViewById(R.id.optionList);
		
		targetList.setAdapter(listAdapter);
		targetList.setOnItemClickListener(new ShareItemClickListener(this, listAdapter));
		
		final ImageView previewImage = findViewById(R.id.previewImage);
		
		// Only image types get a preview, loaded from the EXTRA_STREAM Uri. For any other type, or
		// no type, the preview is hidden.
		if (shareIntent.getType() != null && shareIntent.getType().startsWith("image/"))
		{
			final Uri imageUri = (Uri)shareIntent.getExtras().get(Intent.EXTRA_STREAM);
			
			previewImage.setImageURI(imageUri);
		}
		else
		{
			previewImage.setVisibility(View.GONE);
		}
		
		// The screen view is tracked on first creation only, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null) {
			String prefix = "";
			prefix += getClass().getSimpleName();
			Analytics.init();
			Analytics.instance.trackScreenView(prefix);
		}
		
		// The interstitial is prepared only if the caller did not turn it off through
		// "interstitial_on_end" (on by default) and ads are enabled.
		if (getIntent().getBooleanExtra("interstitial_on_end", true) && AdConfig.instance.isEnabled()) {
			interstitial = Interstitials.prepareInterstitial(this, Interstitials.InterstitialLocation.IN_APP);
		}
	}
	
	/**
	 * Inflates a header row for the merged list; it is added as a plain view and is not a share
	 * target.
	 */
	public final View createGroupHeader(int titleId)
	{
		final LayoutInflater inflater = getLayoutInflater();
		
		final View itemView = inflater.inflate(R.layout.share_groupheader_item, null);
		
		final TextView textView = itemView.findViewById(R.id.item_title);
		textView.setText(getText(titleId));
		
		return itemView;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The interstitial is handed to show and then cleared, so each prepared one is used at
		// most once; ActivityFinisher gets the share's result code.
		if (requestCode == REQUEST_CODE) {
			Interstitials.show(this, interstitial, false, new ActivityFinisher(this, resultCode), null);
			interstitial = null;
		}
	}
}
