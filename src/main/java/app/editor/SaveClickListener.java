/*
 * Starts a save, not a share, of the editor's image on each click and reports the click as
 * handled.
 */
package app.editor;

import android.view.MenuItem;

/** The editor's Save menu item. */
public final class SaveClickListener implements MenuItem.OnMenuItemClickListener {
  public final EditorController controller;

  public SaveClickListener(EditorController controller) {
    this.controller = controller;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    controller.saveImage(false);
    return true;
  }
}
