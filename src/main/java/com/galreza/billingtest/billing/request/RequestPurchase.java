/*
 * Builds a REQUEST_PURCHASE bundle, sends it through the bound service and starts the checkout
 * PendingIntent it returns. A refusal or a failed start is reported at once to ResponseHandler.
 * Otherwise the returned request id lets BillingService route the later RESPONSE_CODE broadcast
 * back to this object.
 */
package com.galreza.billingtest.billing.request;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.galreza.billingtest.billing.impl.BillingService;
import com.galreza.billingtest.billing.impl.Consts;
import com.galreza.billingtest.billing.impl.ResponseHandler;

/**
 * Asks to buy one item. The platform answers with the intent of its checkout page, which is
 * started with the service's context; the outcome comes later as purchase notices.
 */
public class RequestPurchase extends BillingRequest {
    final String mProductId;
    final String mDeveloperPayload;

    public RequestPurchase(BillingService service, String productId, String developerPayload) {
        // Start id -1 means no service command waits on a purchase, so sending it never calls
        // stopSelf.
        super(service, -1);
        mProductId = productId;
        mDeveloperPayload = developerPayload;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
        if (mDeveloperPayload != null) {
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }
        Bundle response = mService.sendBillingRequest(request);
        logResponseCode("requestPurchase", response);
        PendingIntent checkout = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
        if (checkout == null) {
            // Refused: there is no checkout page to start.
            responseCodeReceived(Consts.ResponseCode.valueOf(
                    response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
            // Returning the invalid id (-1) keeps this request out of sSentRequests, because send
            // stores only ids of 0 or more, so no later RESPONSE_CODE broadcast can reach it.
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
        try {
            // The empty Intent adds no fill-in data, and the flag mask, flag values and extra
            // flags are all 0.
            mService.startIntentSender(checkout.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            responseCodeReceived(Consts.ResponseCode.RESULT_ERROR);
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
        return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
    }

    @Override
    public void responseCodeReceived(Consts.ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(this, responseCode);
    }
}
