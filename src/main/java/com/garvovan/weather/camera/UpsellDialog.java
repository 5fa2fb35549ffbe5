/*
 * A title-less dialog that offers the upgrade. Close only dismisses it, while confirm starts the
 * purchase flow on the billing activity set by the caller, then dismisses.
 */
package com.garvovan.weather.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvovan.weather.R;
import com.garvovan.weather.billing.BillingDialogFragment;

public class UpsellDialog extends BillingDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_upsell, null);
        v.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        v.findViewById(R.id.button_confirm_upsell).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // getBillingActivity must have been set before show, as both callers here do.
                UpsellDialog.this.getBillingActivity().launchPurchaseFlow();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the window gets its content, so it is done here,
        // before onCreateView's view is attached.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

}
