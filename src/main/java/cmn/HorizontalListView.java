/*
 * Horizontal scroller that lays out adapter items side by side in one ItemLayout row. Every item
 * gets the size of the first one, so the positions of the visible items follow from scrollX. Each
 * scroll posts a layout pass that removes off-screen children, fills in the visible ones and
 * positions them. Adapter changes go through the DataSetObserver, which resets ItemLayout so
 * children and sizes are rebuilt from scratch.
 */
package cmn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

public class HorizontalListView
  extends HorizontalScrollView
{
  /**
   * Any data change throws away all children and the cached item size, so the next measure takes
   * the size from the first item again.
   */
  public final DataSetObserver adapterObserver = new DataSetObserver()
  {
    @Override
    public final void onChanged()
    {
      ItemLayout.reset(itemLayout);
    }
    
    @Override
    public final void onInvalidated()
    {
      // An invalidated adapter is dropped along with the click listener, leaving an empty row
      // until setAdapter is called again.
      adapter.unregisterDataSetObserver(this);
      adapter = null;
      itemClickListener = null;
      ItemLayout.reset(itemLayout);
    }
  };
  public ListAdapter adapter;
  public ItemLayout itemLayout;
  public OnItemClickListener itemClickListener;
  /**
   * Holds the last horizontal scroll offset, which ItemLayout.onLayout uses to find the visible
   * items.
   */
  public int scrollX;
  
  public HorizontalListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Nothing is saved or restored for this view, so scroll position is not kept across
    // recreation.
    setSaveEnabled(false);
    itemLayout = new ItemLayout(getContext());
    addView(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
  
  public ListAdapter getAdapter()
  {
    return adapter;
  }
  
  @Override
  public final void onScrollChanged(int left, int top, int oldLeft, int oldTop)
  {
    super.onScrollChanged(left, top, oldLeft, oldTop);
    scrollX = left;
    // A scroll only moves the viewport, so a layout pass is posted to add the newly visible items
    // and drop the hidden ones.
    itemLayout.post(itemLayout.relayoutTask);
  }
  
  public void setAdapter(ListAdapter newAdapter)
  {
    ListAdapter oldAdapter = adapter;
    if (oldAdapter != null) {
      oldAdapter.unregisterDataSetObserver(adapterObserver);
    }
    adapter = newAdapter;
    // newAdapter must not be null, since it is registered right away.
    adapter.registerDataSetObserver(adapterObserver);
    ItemLayout.reset(itemLayout);
  }
  
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    itemClickListener = listener;
  }
  
  /**
   * The listener is discarded; ItemLongClickForwarder always returns false.
   */
  public void setOnItemLongClickListener(OnItemLongClickListener listener) {}
  
  public final class ItemLayout
    extends ViewGroup
  {
    public int childWidth;
    public int childHeight;
    public View[] childViews;
    public View recycledView;
    /**
     * removeCallbacks drops any other pending copy, so many scroll events in a row lead to one
     * requestLayout.
     */
    public final Runnable relayoutTask = new Runnable()
    {
      @Override
      public final void run()
      {
        removeCallbacks(this);
        requestLayout();
      }
    };
    
    public ItemLayout(Context context)
    {
      super(context);
    }
    
    private HorizontalListView outerView()
    {
      return HorizontalListView.this;
    }
    
    public static void reset(ItemLayout layout)
    {
      ListAdapter listAdapter = layout.outerView().adapter;
      // One slot per adapter item; a non-null slot holds that item's child view while it is in the
      // visible range.
      layout.childViews = listAdapter == null ? null : new View[listAdapter.getCount()];
      layout.recycledView = null;
      layout.childWidth = 0;
      layout.childHeight = 0;
      layout.removeAllViewsInLayout();
      layout.requestLayout();
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      if (adapter == null) {
        return;
      }
      // Only the items inside the visible range are kept as child views.
      int first;
      if (childWidth == 0) {
        first = -1;
      } else {
        // With childWidth 100, scrollX 250 and a width of 320, first is 2 and last is 570 / 100 =
        // 5, so items 2 to 5 are kept. A zero width gives -1 for both, and no slot is filled.
        first = scrollX / childWidth;
      }
      int last;
      if (childWidth == 0) {
        last = -1;
      } else {
        last = (HorizontalListView.this.getWidth() + scrollX) / childWidth;
      }
      for (int i = 0; i < childViews.length; i++)
      {
        if ((i < first || i > last) && childViews[i] != null)
        {
          removeView(childViews[i]);
          // Only the last removed view is kept for reuse, and it is handed to the next getView
          // call.
          recycledView = childViews[i];
          childViews[i] = null;
        }
      }
      for (int i = 0; i < childViews.length; i++)
      {
        if (i >= first && i <= last && childViews[i] == null)
        {
          View child = adapter.getView(i, recycledView, this);
          recycledView = null;
          long itemId = adapter.getItemId(i);
          child.setOnClickListener(new ItemClickForwarder(this, child, i, itemId));
          child.setOnLongClickListener(new ItemLongClickForwarder(this, child, i, itemId));
          addView(child);
          // Children are measured exactly at the shared item size, whatever their own size would
          // be.
          child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
          childViews[i] = child;
        }
      }
      for (int i = 0; i < childViews.length; i++)
      {
        View child = childViews[i];
        if (child != null)
        {
          // Item i sits at i times the item width from the left edge of the row.
          int childLeft = i * childWidth;
          child.layout(childLeft, 0, childLeft + childWidth, childHeight);
        }
      }
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      int count;
      if (adapter == null) {
        count = 0;
      } else {
        count = adapter.getCount();
      }
      // The first item is measured only after a reset has cleared the size, not on every measure
      // pass.
      if (count == 0)
      {
        childWidth = 0;
        childHeight = 0;
      }
      else if ((childWidth == 0) && (childHeight == 0))
      {
        // All items take the size of the first one.
        View firstView = adapter.getView(0, null, null);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        firstView.measure(unspecified, unspecified);
        childWidth = firstView.getMeasuredWidth();
        childHeight = firstView.getMeasuredHeight();
      }
      // The row's width is the item width times the item count, which gives the scroll view its
      // full scroll range.
      setMeasuredDimension(childWidth * count, childHeight);
    }
  }
  
  public interface OnItemLongClickListener
  {
    boolean onItemLongClick();
  }
  
  public interface OnItemClickListener
  {
    void onItemClick(View view, int position, long id);
  }
  
  // Hands a tap on an item to the list's item click listener.
  public static final class ItemClickForwarder
    implements View.OnClickListener
  {
    /**
     * The child, position and id are captured when the view is bound, so the listener gets the
     * values for that slot.
     */
    public final ItemLayout layout;
    public final View child;
    public final int position;
    public final long id;
    
    public ItemClickForwarder(ItemLayout layout, View child, int position, long id)
    {
      this.layout = layout;
      this.child = child;
      this.position = position;
      this.id = id;
    }
    
    @Override
    public final void onClick(View view)
    {
      // The listener is read at tap time, so a listener set after binding is still reached.
      OnItemClickListener listener = layout.outerView().itemClickListener;
      if (listener != null) {
        listener.onItemClick(child, position, id);
      }
    }
  }
  
  // Long clicks are not handed on (setOnItemLongClickListener keeps no listener).
  public static final class ItemLongClickForwarder
    implements View.OnLongClickListener
  {
    public ItemLongClickForwarder(ItemLayout layout, View child, int position, long id) {}
    
    @Override
    public final boolean onLongClick(View view)
    {
      return false;
    }
  }
}
