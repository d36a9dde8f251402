/*
 * Adapts a package-manager ResolveInfo match to ShareTarget. Class name and package come straight
 * from its activityInfo, while the label and icon are loaded on demand through the package manager
 * captured at construction.
 */
package share.chooser;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import app.core.PackageUtil;

public final class ResolveInfoTarget implements ShareTarget {

    public final PackageManager packageManager;
    public final ResolveInfo resolveInfo;

    public ResolveInfoTarget(ResolveInfo resolveInfo) {
        this.packageManager = PackageUtil.getPackageManager();
        this.resolveInfo = resolveInfo;
    }

    /**
     * Nothing is loaded ahead of time; getLabel and getIcon ask the package manager again on every
     * call.
     */
    @Override
    public void prepare() {
    }

    @Override
    public String getClassName() {
        return resolveInfo.activityInfo.name;
    }

    @Override
    public String getLabel() {
        return resolveInfo.loadLabel(packageManager).toString();
    }

    @Override
    public Drawable getIcon() {
        return resolveInfo.loadIcon(packageManager);
    }

    @Override
    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }
}
