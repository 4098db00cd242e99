package com.galreza.billingtest.billing.request;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.galreza.billingtest.billing.impl.BillingService;
import com.galreza.billingtest.billing.impl.Consts;

/**
 * One request to the platform billing service, sent by BillingService once it is bound.
 */
public abstract class BillingRequest {
    private static final String TAG = "BillingRequest";

    protected final BillingService mService;
    private final int mStartId;

    /**
     * @param startId the start id of the service command this request serves (the service stops
     *            for it once the request is sent), or -1
     */
    protected BillingRequest(BillingService service, int startId) {
        mService = service;
        mStartId = startId;
    }

    public int getStartId() {
        return mStartId;
    }

    /**
     * Sends the request. Returns the request id that the platform's later response code will
     * carry, or BILLING_RESPONSE_INVALID_REQUEST_ID.
     */
    public long send() {
        try {
            return run();
        } catch (RemoteException e) {
            onRemoteException(e);
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    protected abstract long run() throws RemoteException;

    protected void onRemoteException(RemoteException e) {
        Log.w(TAG, "billing service call failed", e);
    }

    /** The platform's response code for this request, from its RESPONSE_CODE broadcast. */
    public void responseCodeReceived(Consts.ResponseCode responseCode) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(Consts.BILLING_REQUEST_METHOD, method);
        request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
        request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mService.getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        Log.i(TAG, method + " response: " + Consts.ResponseCode.valueOf(
                response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
    }
}
