/*
 * Dialog button handler that finishes the UpgradeDialog's host activity, whatever button index it
 * receives.
 */
package app.core;

import android.content.DialogInterface;

public final class QuitClickListener implements DialogInterface.OnClickListener {
    public final UpgradeDialog dialog;

    public QuitClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.host.finish();
    }
}
