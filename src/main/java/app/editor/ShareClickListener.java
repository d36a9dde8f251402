/*
 * Starts a share of the editor's image through the controller on each click and always consumes
 * the click.
 */
package app.editor;

import android.view.MenuItem;

/** The editor's Share menu item. */
public final class ShareClickListener implements MenuItem.OnMenuItemClickListener {
  public final EditorController controller;

  public ShareClickListener(EditorController controller) {
    this.controller = controller;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    controller.saveImage(true);
    return true;
  }
}
