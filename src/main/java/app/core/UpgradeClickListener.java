package app.core;

import android.content.DialogInterface;
import android.content.Intent;

public final class UpgradeClickListener implements DialogInterface.OnClickListener {
    public final UpgradeDialog dialog;

    public UpgradeClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        PackageUtil.openMarketPage(dialog.host, dialog.host.getPackageName(), "force_upgrade");
        dialog.host.finish();
    }
}
