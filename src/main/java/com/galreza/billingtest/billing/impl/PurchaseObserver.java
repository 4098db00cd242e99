package com.galreza.billingtest.billing.impl;

import android.app.Activity;
import android.os.Handler;

import com.galreza.billingtest.billing.request.RequestPurchase;

/**
 * Receives billing responses; ResponseHandler calls it through its Handler, so on that Handler's
 * thread.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            Consts.ResponseCode responseCode);

    void post(Runnable r) {
        mHandler.post(r);
    }
}
