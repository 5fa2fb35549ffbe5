/*
 * Dialog fragment holding a ProductStatusActivity reference supplied through the setter; the
 * getter returns null until that setter is called.
 */
package com.garvovan.weather.base;

import android.app.DialogFragment;

public class UpsellDialogFragment extends DialogFragment {

    private ProductStatusActivity mProductStatusActivity;

    public UpsellDialogFragment() {
    }

    public ProductStatusActivity getProductStatusActivity() {
        return mProductStatusActivity;
    }

    public void setProductStatusActivity(ProductStatusActivity activity) {
        this.mProductStatusActivity = activity;
    }
}
