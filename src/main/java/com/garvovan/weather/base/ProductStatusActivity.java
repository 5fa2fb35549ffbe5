/*
 * Binds to ProductStatusService while the activity is started and tracks three flags: whether the
 * service has finished setup, whether setup failed, and whether the product state has been
 * reported. Two listener objects are attached to the service when it connects and detached on stop
 * or disconnect. Their callbacks set the flags and pass updates on to the ProductServiceListener
 * objects that fragments register here. Activity results that arrive before setup succeeds are
 * queued and handed to the service on the next onInventory. isPro and purchasePro check the flags
 * before calling the service.
 */
package com.garvovan.weather.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.garvovan.weather.iab.BillingErrorResult;
import com.garvovan.weather.iab.BillingSetupResult;
import com.garvovan.weather.service.IabListener;
import com.garvovan.weather.service.ProductStatusBinder;
import com.garvovan.weather.service.ProductStatusService;
import com.garvovan.weather.service.UpdateListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductStatusActivity extends FragmentActivity {

    /**
     * A single fixed tag, returned the same for every instance.
     */
    private static final String UPSELL_DIALOG_TAG = "dialog";

    /**
     * Set on connect and never cleared, even on disconnect or stop, so most callers check the
     * loaded flag before using it.
     */
    protected ProductStatusService mProductStatusService;
    private List<ActivityResult> mActivityResults = new ArrayList<>();
    private List<ProductServiceListener> mProductServiceListeners = new ArrayList<>();
    /**
     * Set by either service callback and cleared on stop and on disconnect. It gates every call
     * into the service except adding and removing listeners.
     */
    private boolean mIsProductStateServiceLoaded;
    /**
     * Set only by onPurchase and cleared only by onInventory, so it survives onStop and a later
     * rebind.
     */
    private boolean mIsProductStateServiceFailure;
    /**
     * Never cleared once set, so listeners added later still get an immediate onUpdate.
     */
    private boolean mIsProductStateKnown;

    IabListener mProductStateServiceInitListener = new IabListener() {

        @Override
        public void onInventory(BillingSetupResult result) {
            mIsProductStateServiceLoaded = true;
            mIsProductStateServiceFailure = false;

            // replay results that arrived before the service was ready
            for (ActivityResult activityResult : mActivityResults) {
                mProductStatusService.handleActivityResult(activityResult.getRequestCode(),
                        activityResult.getResultCode(), activityResult.getData());
            }
            // Cleared after replay so a later onInventory after rebinding does not deliver the same
            // results twice.
            mActivityResults.clear();
        }

        @Override
        public void onPurchase(@Nullable BillingErrorResult result) {
            // Marks the service as both loaded and failed. onActivityResult then keeps queueing
            // and purchasePro shows the toast, while isPro still asks the service.
            mIsProductStateServiceLoaded = true;
            mIsProductStateServiceFailure = true;
            mIsProductStateKnown = true;

            onProductServicePurchaseUpdate();
        }
    };

    UpdateListener mPurchaseListener = new UpdateListener() {
        @Override
        public void onUpdate() {
            mIsProductStateKnown = true;

            onProductServicePurchaseUpdate();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Each onStart bind is paired with the unbind in onStop; listeners are attached only once
        // onServiceConnected runs, not here.
        bindService(new Intent(this, ProductStatusService.class), mProductServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared before unbinding, so results and purchase requests made before the next
        // onInventory are queued or refused instead of reaching the service.
        mIsProductStateServiceLoaded = false;
        if (mProductStatusService != null) {
            // The null check covers a stop that happens before the first connection ever
            // completed.
            mProductStatusService.removeListeners(mProductStateServiceInitListener, mPurchaseListener);
        }

        unbindService(mProductServiceConnection);
    }

    private ServiceConnection mProductServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // The cast requires the service's binder to be a ProductStatusBinder; any other binder
            // throws ClassCastException here.
            mProductStatusService = ((ProductStatusBinder) serviceBinder).getService();

            mProductStatusService.addListeners(mProductStateServiceInitListener, mPurchaseListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg) {
            mIsProductStateServiceLoaded = false;

            mProductStatusService.removeListeners(mProductStateServiceInitListener, mPurchaseListener);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Results that arrive before init succeeds, or after it failed, are queued for the next
        // onInventory, and they also reach super because handled stays false.
        if (mIsProductStateServiceLoaded && !mIsProductStateServiceFailure) {
            // A true result means the service consumed the result, so super is skipped.
            handled = mProductStatusService.handleActivityResult(requestCode, resultCode, data);
        }
        else {
            mActivityResults.add(new ActivityResult(requestCode, resultCode, data));
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected boolean isProductStateKnown() {
        return mIsProductStateKnown;
    }

    public boolean isPro() {
        // Returns false while the service is not loaded, whatever it would report; after
        // onPurchase it still defers to the service.
        return mIsProductStateServiceLoaded && mProductStatusService.isAvailable();
    }

    public void purchasePro() {
        if (mIsProductStateServiceLoaded && !mIsProductStateServiceFailure) {
            mProductStatusService.startPurchase(this);
        }
        else {
            Toast.makeText(this, "Could not setup Google Play In-app Billing :'( restart the app to try again...",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void addProductServiceListener(ProductServiceListener productServiceListener) {
        // Duplicate adds are ignored, so each listener gets one onUpdate per update.
        if (!mProductServiceListeners.contains(productServiceListener)) {
            mProductServiceListeners.add(productServiceListener);

            // If an update already happened, a late listener is caught up immediately instead of
            // waiting for the next one.
            if (mIsProductStateKnown) {
                productServiceListener.onUpdate();
            }
        }
    }

    public void removeProductServiceListener(ProductServiceListener productServiceListener) {
        if (mProductServiceListeners.contains(productServiceListener)) {
            mProductServiceListeners.remove(productServiceListener);
        }
    }

    public String getUpsellDialogTag() {
        return UPSELL_DIALOG_TAG;
    }

    protected void onProductServicePurchaseUpdate() {
        // Listeners are notified in the order they were added.
        for (ProductServiceListener productServiceListener : mProductServiceListeners) {
            productServiceListener.onUpdate();
        }
    }

    /**
     * Holds the arguments of one deferred onActivityResult call until onInventory replays them.
     */
    private static class ActivityResult {
        private int mRequestCode;
        private int mResultCode;
        private Intent mData;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.mRequestCode = requestCode;
            this.mResultCode = resultCode;
            this.mData = data;
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public Intent getData() {
            return mData;
        }
    }

    public static interface ProductServiceListener {
        public void onUpdate();
    }
}
