/*
 * Shows a dialog offering more effects, with its layout chosen by whether the billing singleton
 * has incentives enabled. Tapping the more-effects view logs an analytics event, dismisses the
 * dialog and posts ACTION_BUY_EFFECTS on the local broadcast bus, where a receiver elsewhere acts
 * on it. The incentive button, when the layout has one, logs its own event, dismisses the dialog
 * and hands the activity to the billing object's incentive flow.
 */
package app.effects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import app.core.EffectsBilling;

import com.appspot.swisscodemonkeys.effectsfree.R;

public class BuyEffectsDialog extends DialogFragment {
    public static final String CLASS_NAME = BuyEffectsDialog.class.getName();
    public static final String ACTION_BUY_EFFECTS = CLASS_NAME + ".ACTION_BUY_EFFECTS";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EffectsBilling billing = EffectsBilling.getInstance(requireActivity());
        // The two layouts hold different views, which is why the incentive button lookup below
        // tolerates a missing view.
        int layoutResId = (billing.incentivesEnabled) ? R.layout.fragment_more_effects : R.layout.fragment_more_effects_paid_only;
        View contentView = requireActivity().getLayoutInflater().inflate(layoutResId, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(contentView);

        contentView.findViewById(R.id.moreEffects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("billingv3", "dialog", "click", 1L);
                BuyEffectsDialog.this.dismiss();

                // The dialog only announces the request; whichever receiver is registered for this
                // action decides what happens next.
                LocalBroadcastManager.getInstance(BuyEffectsDialog.this.requireActivity()).sendBroadcast(
                        new Intent(ACTION_BUY_EFFECTS));
            }
        });


        Button buy = contentView.findViewById(R.id.moreEffectsIncentive);
        if(buy!=null)
        {
        	buy.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
				public void onClick(View v)
				{
					Analytics.logEvent("billingv3", "dialog", "click_install", 1L);
					BuyEffectsDialog.this.dismiss();
					billing.startIncentive(BuyEffectsDialog.this.requireActivity());
				}
			});
        }

        Dialog dialog = builder.create();
        // Taps outside the dialog are ignored, so it closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
