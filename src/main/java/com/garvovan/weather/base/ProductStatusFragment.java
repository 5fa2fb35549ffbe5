/*
 * Base fragment whose host must be a ProductStatusActivity. From onCreate to onDestroy it keeps a
 * listener registered with the host and forwards each host update to the abstract
 * onProductServicePurchaseUpdate. Its query and purchase helpers return false or null, or do
 * nothing, while the fragment is not added.
 */
package com.garvovan.weather.base;

import android.app.Fragment;
import android.os.Bundle;

public abstract class ProductStatusFragment extends Fragment {

    ProductStatusActivity.ProductServiceListener mProductServiceListener = new ProductStatusActivity.ProductServiceListener() {

        @Override
        public void onUpdate() {
            onProductServicePurchaseUpdate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the host already knows the product state, this call runs
        // onProductServicePurchaseUpdate at once, during onCreate and before any view exists.
        getProductStatusActivity().addProductServiceListener(mProductServiceListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getProductStatusActivity().removeProductServiceListener(mProductServiceListener);
    }

    public ProductStatusActivity getProductStatusActivity() {
        return (ProductStatusActivity)getActivity();
    }

    protected boolean isProductStateKnown() {
        return isAdded() && getProductStatusActivity().isProductStateKnown();
    }

    public boolean isPro() {
        return isAdded() && getProductStatusActivity().isPro();
    }

    public void purchasePro() {
        if (isAdded()) {
            getProductStatusActivity().purchasePro();
        }
    }

    public String getUpsellDialogTag() {
        return !isAdded() ? null : getProductStatusActivity().getUpsellDialogTag();
    }

    public abstract void onProductServicePurchaseUpdate();
}
