/*
 * Shows several list adapters and single views as one flat list. find maps a merged position to
 * the part that holds it by walking parts in order and subtracting each part's size, where a view
 * counts as one row. getCount sums the same sizes. getItem, isEnabled, getItemViewType and getView
 * all call find and then either pass the local index to the adapter or answer for the view
 * themselves. Adding a part does not call notifyDataSetChanged.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list made of the given adapters and single views, in the order they were added. Single
 * views (group headers) are not clickable.
 */
public final class MergeAdapter extends BaseAdapter {
  /**
   * Each element is either a ListAdapter or a View. Every method casts anything that is not a View
   * to ListAdapter, and the order of the list fixes the order of the rows.
   */
  public final ArrayList<Object> parts = new ArrayList<Object>();

  public final void addAdapter(ListAdapter adapter) {
    parts.add(adapter);
  }

  public final void addView(View view) {
    parts.add(view);
  }

  /** The part holding the position; position is turned into an index within it. */
  private Object find(int[] position) {
    // The position arrives in a one-element array so the method can hand back both the part and
    // the local index. Example with parts [view, adapter of 3, view] and position 2: the view
    // counts 1 and 2 is not below it, so the position becomes 1; the adapter counts 3 and 1 is
    // below it, so the adapter is returned with index 1. A position past the end throws
    // IndexOutOfBoundsException.
    for (Object part : parts) {
      int count = part instanceof View ? 1 : ((ListAdapter) part).getCount();
      if (position[0] < count) {
        return part;
      }
      position[0] -= count;
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getCount() {
    int count = 0;
    for (Object part : parts) {
      // Child counts are asked for again on every call, so rows added to a child adapter show up
      // here.
      count += part instanceof View ? 1 : ((ListAdapter) part).getCount();
    }
    return count;
  }

  @Override
  public Object getItem(int position) {
    int[] index = {position};
    Object part = find(index);
    return part instanceof View ? part : ((ListAdapter) part).getItem(index[0]);
  }

  @Override
  public long getItemId(int position) {
    // The id is the merged position, not the id the child adapter would give.
    return position;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returns false because the single views are disabled, which makes the ListView ask isEnabled
    // for each row.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    int[] index = {position};
    Object part = find(index);
    return !(part instanceof View) && ((ListAdapter) part).isEnabled(index[0]);
  }

  @Override
  public int getViewTypeCount() {
    // Type numbers are part indexes from 0 to size-1, so size+1 covers them. Every row of one
    // adapter shares one type, so a convertView handed to a child always came from that same
    // child.
    return parts.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    int[] index = {position};
    Object part = find(index);
    // indexOf returns the first equal element, so an adapter added twice uses its first index.
    return part instanceof View ? IGNORE_ITEM_VIEW_TYPE : parts.indexOf(part);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int[] index = {position};
    Object part = find(index);
    // Single views are returned as they are and convertView is ignored. IGNORE_ITEM_VIEW_TYPE
    // keeps the ListView from recycling them.
    return part instanceof View ? (View) part : ((ListAdapter) part).getView(index[0], convertView, parent);
  }
}
