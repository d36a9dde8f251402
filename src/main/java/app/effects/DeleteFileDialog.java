/*
 * Asks for confirmation before deleting the file whose path arrives in the "path" argument. On
 * confirm it deletes the file and sends a system media-scanner broadcast for that file's URI. It
 * then posts ACTION_DELETED on the local broadcast bus. Cancel closes the dialog without any
 * action.
 */
package app.effects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.StringUtils;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;

public class DeleteFileDialog extends DialogFragment {
    public static final String CLASS_NAME = DeleteFileDialog.class.getName();
    /**
     * Prefixing the class name keeps this action string distinct from other local broadcast
     * actions.
     */
    public static final String ACTION_DELETED = StringUtils.concat(CLASS_NAME, ".ACTION_DELETED");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = requireArguments().getString("path");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.confirm_delete_file);
        builder.setPositiveButton(R.string.delete, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(path);
                // The broadcasts below are sent whatever delete returns.
                file.delete();

                Uri uri = Uri.fromFile(file);
                Context ctx = DeleteFileDialog.this.requireActivity();
                // This uses the global context broadcast rather than the local bus, so that the
                // media scanner reprocesses the path of the removed file.
                ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                        new Intent(ACTION_DELETED));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        // Only the buttons or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
