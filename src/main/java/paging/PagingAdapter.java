/*
 * List adapter that appends pages from loadPage to a shared ItemStore: the scroll listener calls
 * loadNextPage when the last row shows, a BackgroundTask fetches the page, and onPostExecute adds
 * it and refreshes the list. loadTask and isLast keep at most one page in flight and none after
 * the last.
 */
package paging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.BackgroundTask;

/**
 * Shows the stored items and, until the last page came, a loading row after them; the next page is
 * loaded in the background when the list is scrolled near its end. A page that fails ends the paging.
 */
public abstract class PagingAdapter<T> extends BaseAdapter {
  public final Activity activity;
  public final ItemStore<T> store;
  /**
   * Layout id inflated for the loading row; it needs to be set before that row is first shown.
   */
  public int loadingLayout;
  public int page;
  public boolean isLast;
  public BackgroundTask<Void, Void, Page<T>> loadTask;

  public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // With 5 rows visible from row 10 of 15, 10 + 5 >= 15 asks for a page; a list showing no
      // rows asks for none.
      if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
        loadNextPage();
      }
    }
  };

  public PagingAdapter(Activity activity, ItemStore<T> store) {
    this.activity = activity;
    this.store = store;
  }

  /** Loads the next page; runs in the background. */
  public abstract Page<T> loadPage();

  /** The view of a stored item. */
  public abstract View getItemView(int position, View convertView, ViewGroup parent);

  public final void loadNextPage() {
    // Repeated scroll callbacks while a page loads, or after the last page, stop here.
    if (loadTask != null || isLast) {
      return;
    }
    loadTask = new BackgroundTask<Void, Void, Page<T>>() {
      @Override
      public Page<T> doInBackground(Void... params) {
        try {
          return loadPage();
        } catch (RuntimeException e) {
          return null;
        }
      }

      @Override
      public void onPostExecute(Page<T> result) {
        // A task that is no longer the current loadTask has its result dropped.
        if (loadTask != this) {
          return;
        }
        loadTask = null;
        isLast = result == null || result.isLast;
        if (result != null) {
          store.items.addAll(result.items);
          page++;
        }
        notifyDataSetChanged();
      }
    };
    loadTask.execute();
  }

  @Override
  public int getCount() {
    // While more pages may come, one extra position holds the loading row: 20 items give a count
    // of 21.
    return store.items.size() + (isLast ? 0 : 1);
  }

  @Override
  public T getItem(int position) {
    return position < store.items.size() ? store.items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Two view types stop the list from passing an item view to the loading row as convertView,
    // which getView's reuse relies on.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return position < store.items.size() ? 0 : 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return position < store.items.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position < store.items.size()) {
      return getItemView(position, convertView, parent);
    }
    return convertView != null ? convertView
        : activity.getLayoutInflater().inflate(loadingLayout, parent, false);
  }

  public static final class Page<T> {
    public final List<T> items = new ArrayList<T>();
    public boolean isLast;
  }
}
