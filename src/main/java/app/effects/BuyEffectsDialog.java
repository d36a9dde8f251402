package app.effects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.analytics.Analytics;
import app.broadcast.LocalBroadcasts;
import app.core.EffectsBilling;
import app.util.StringUtils;

import com.appspot.swisscodemonkeys.effectsfree.R;

public class BuyEffectsDialog extends DialogFragment {
    public static final String CLASS_NAME = BuyEffectsDialog.class.getName();
    public static final String ACTION_BUY_EFFECTS = StringUtils.concat(CLASS_NAME, ".ACTION_BUY_EFFECTS");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EffectsBilling billing = EffectsBilling.getInstance(i());
        // Inflates one of two layouts depending on incentivesEnabled. Only the chosen layout
        // determines which buttons exist.
        int layoutResId = (billing.incentivesEnabled) ? R.layout.fragment_more_effects : R.layout.fragment_more_effects_paid_only;
        View contentView = i().getLayoutInflater().inflate(layoutResId, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(i());
        builder.setView(contentView);

        ((Button) contentView.findViewById(R.id.moreEffects)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View contentView) {
                Analytics.trackEvent("billingv3", "dialog", "click", 1L);
                BuyEffectsDialog.this.U(false, false);

                // The purchase request leaves as a local broadcast. This dialog starts no billing
                // flow itself.
                LocalBroadcasts.getInstance(BuyEffectsDialog.this.i()).send(
                        new Intent(ACTION_BUY_EFFECTS));
            }
        });


        Button buy = (Button) contentView.findViewById(R.id.moreEffectsIncentive);
        // findViewById returns null when the chosen layout has no moreEffectsIncentive view. In
        // that case only the buy button is wired.
        if(buy!=null)
        {
        	buy.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
				public void onClick(View v)
				{
					Analytics.trackEvent("billingv3", "dialog", "click_install", 1L);
					BuyEffectsDialog.this.U(false, false);
					billing.startIncentive(BuyEffectsDialog.this.i());
				}
			});
        }

        Dialog dialog = builder.create();
        // Touching outside does not dismiss the dialog, so a button or back must close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
