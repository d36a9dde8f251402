/*
 * A plain holder that whoever builds a popup fills in; LayoutFactory methods read its fields to
 * arrange them.
 */
package alertview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of a popup, for a LayoutFactory to place. */
public final class AlertViews {
    public View icon;
    public View image;
    public View actionButton;
    public View leftButton;
    public View rightButton;
    public TextView title;
    public TextView message;
    public TextView body;
    public TextView footer;
    public LinearLayout buttonRow;
}
