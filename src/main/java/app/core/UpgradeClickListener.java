/*
 * Dialog button handler that opens the store page for the host activity's own package with
 * campaign "force_upgrade", then finishes the host.
 */
package app.core;

import android.content.DialogInterface;

public final class UpgradeClickListener implements DialogInterface.OnClickListener {
    public final UpgradeDialog dialog;

    public UpgradeClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PackageUtil.openMarketPage(dialog.host, dialog.host.getPackageName(), "force_upgrade");
        dialog.host.finish();
    }
}
