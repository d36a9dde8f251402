/*
 * Holds the growing list that a PagingAdapter appends each loaded page to.
 */
package paging;

import java.util.ArrayList;
import java.util.List;

/** The items loaded so far, page after page. */
public final class ItemStore<T> {
  public final List<T> items = new ArrayList<T>();
}
