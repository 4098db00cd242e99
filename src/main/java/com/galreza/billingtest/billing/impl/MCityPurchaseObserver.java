/*
 * Connects the base purchase observer to one activity: billing-support results set the activity's
 * purchase flag, and purchase-request responses are ignored.
 */
package com.galreza.billingtest.billing.impl;

import android.os.Handler;

import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.galreza.billingtest.billing.request.RequestPurchase;

public class MCityPurchaseObserver extends PurchaseObserver{

    MiracleCityActivity _activity;

    /**
     * The activity goes to the base class and is also kept here for the support callback.
     */
    public MCityPurchaseObserver(MiracleCityActivity activity, Handler handler) {
        super(activity, handler);
        _activity = activity;
    }

    @Override
    public void onBillingSupported(boolean supported) {
        _activity.setSupportPurchaseFlag(supported);
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request,
            Consts.ResponseCode responseCode) {

    }

}
