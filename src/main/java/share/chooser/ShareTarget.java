/*
 * One share destination: package, optional activity class, label, icon, and a prepare hook.
 */
package share.chooser;

import android.graphics.drawable.Drawable;

public interface ShareTarget {

    void prepare();

    String getClassName();

    Drawable getIcon();

    String getLabel();

    String getPackageName();
}
