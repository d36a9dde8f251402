package app.core;

import android.content.DialogInterface;

public final class QuitClickListener implements DialogInterface.OnClickListener {
    public final UpgradeDialog dialog;

    public QuitClickListener(UpgradeDialog u) {
        this.dialog = u;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        dialog.host.finish();
    }
}
