package com.dorlevio.unfilmpourcesoir.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.List;

import standin.billing.BillingService;

/**
 * In-app billing of the lifetime premium. It talks to the billing service (here its stand-in,
 * which sells but never takes a payment): setup, inventory query (prices and owned purchases)
 * and the purchase flow, whose answer comes back through the activity's onActivityResult and
 * must be handed to handleActivityResult. Listeners are called on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDisposed = false;

    /** The asynchronous operation running, or null. */
    String mAsyncOperation;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /** base64PublicKey is the key Google Play signs purchases with; the stand-in signs none. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        int response = BillingService.get().isBillingSupported();
        post(() -> listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                ? new IabResult(response, "Setup successful.")
                : new IabResult(response, "Billing is not supported.")));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(BillingService.get().getBuyIntent(act, sku, extraData), requestCode);
    }

    /**
     * Handles the result of the purchase flow. Returns false when the request code is not the
     * flow's own (the result belongs to someone else), true when it was handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncOperation = null;

        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
            return true;
        }
        int response = data.getIntExtra(BillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(BillingService.PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Queries the owned purchases and, when querySkuDetails is set, the details of itemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            for (String json : BillingService.get().getPurchases()) {
                inventory.addPurchase(new Purchase(json));
            }
            if (querySkuDetails && itemSkus != null) {
                for (String json : BillingService.get().getSkuDetails(itemSkus)) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response.");
            inventory = null;
        }
        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        post(() -> {
            mAsyncOperation = null;
            listener.onQueryInventoryFinished(finalResult, finalInventory);
        });
    }

    /** Releases the helper: no listener is called after this. */
    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
        mHandler.removeCallbacksAndMessages(null);
        mAsyncOperation = null;
        mPurchaseListener = null;
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    void post(Runnable r) {
        mHandler.post(() -> {
            if (!mDisposed) {
                r.run();
            }
        });
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
}
