/*
 * Implementations build a LinearLayout in one of two forms from the same AlertViews and report
 * through showsHeader whether they show a header.
 */
package alertview;

import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

/** Lays out the views of a popup, compact or as a dialog with a header. */
public interface LayoutFactory {
    LinearLayout buildCompactLayout(ContextThemeWrapper context, AlertViews views);

    boolean showsHeader();

    LinearLayout buildDialogLayout(ContextThemeWrapper context, AlertViews views);
}
