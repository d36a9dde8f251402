/*
 * Asks the user to confirm unlocking one effect, identified by the "effectId" argument. The
 * message shows the current credit count and the effect's display name. On OK, if credits remain,
 * the id is added to the billing singleton's unlocked set and saved. ACTION_EFFECT_UNLOCKED is
 * then posted on the local bus, where EffectsFragment's receiver refreshes the gallery badges.
 */
package app.effects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.EffectsBilling;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;

public class UnlockEffectDialog extends DialogFragment {
    public static final String CLASS_NAME = UnlockEffectDialog.class.getName();
    public static final String ACTION_EFFECT_UNLOCKED = CLASS_NAME + ".ACTION_EFFECT_UNLOCKED";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String effectId = requireArguments().getString("effectId");
        final EffectsBilling billing = EffectsBilling.getInstance(requireActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        int creditCount = billing.getCredits(true);
        builder.setMessage(getResources().getString(R.string.confirm_unlock,
                creditCount, ImageEffects.getEffectName(requireActivity(), effectId)));
        builder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Credits are checked again when the user confirms, because the count can change
                // while the dialog is open.
                if (billing.getCredits(true) > 0) {
                    billing.unlockedEffects.effectIds.add(effectId);
                    billing.unlockedEffects.save();
                }

                // The broadcast is sent even when nothing was unlocked; receivers then just
                // refresh with unchanged state.
                LocalBroadcastManager.getInstance(UnlockEffectDialog.this.requireActivity()).sendBroadcast(
                        new Intent(ACTION_EFFECT_UNLOCKED));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        // Only the buttons or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
