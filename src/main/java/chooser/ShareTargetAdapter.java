/*
 * Binds a list of ShareTarget objects to share_item rows with a label, an icon and a divider, for
 * one group in the chooser list.
 */
package chooser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.List;

import share.chooser.ShareTarget;

public final class ShareTargetAdapter extends ArrayAdapter<ShareTarget>
{
	public final ShareActivity activity;
	
	/**
	 * Resource id 0 is passed because getView inflates its own layout and never uses the
	 * ArrayAdapter default.
	 */
	public ShareTargetAdapter(final ShareActivity activity, final Context context,
		final List<ShareTarget> targets)
	{
		super(context, 0, targets);
		
		this.activity = activity;
	}
	
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent)
	{
		final ShareActivity.ViewHolder holder;
		// New rows store their child views in a ViewHolder tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.share_item, parent, false);
			
			holder = new ShareActivity.ViewHolder();
			holder.titleView = convertView.findViewById(R.id.text1);
			holder.iconView = convertView.findViewById(R.id.icon);
			holder.dividerView = convertView.findViewById(R.id.item_divider);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ShareActivity.ViewHolder) convertView.getTag();
		}
		
		final ShareTarget data = getItem(position);
		
		holder.titleView.setText(data.getLabel());
		holder.iconView.setImageDrawable(data.getIcon());
		
		// The divider is hidden on the adapter's last row only. With 3 targets, position 2 has no
		// divider.
		final boolean lastItem = position == getCount() - 1;
		final int dividerVisibility = lastItem ? View.GONE : View.VISIBLE;
		holder.dividerView.setVisibility(dividerVisibility);
		
		return convertView;
	}
}
