/*
 * Each tab button gets its own listener with a fixed index, and a click passes that index to the
 * editor's selectTab.
 */
package app.base;

import android.view.View;

import com.zalnonex.photofx.EditorActivity;

/** A tab button of the editor: selects its tab. */
public final class TabClickListener implements View.OnClickListener {
  public final EditorActivity activity;
  public final int index;

  public TabClickListener(EditorActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  @Override
  public void onClick(View view) {
    activity.selectTab(index);
  }
}
