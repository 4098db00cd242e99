/*
 * Sends a purchase-information request that carries a nonce and the notification IDs to look up.
 * It returns the request ID the service assigns. If the remote call fails, the nonce is passed to
 * the security singleton for removal.
 */
package com.galreza.billingtest.billing.request;

import android.os.Bundle;
import android.os.RemoteException;

import com.galreza.billingtest.billing.impl.BillingService;
import com.galreza.billingtest.billing.impl.Consts;
import com.galreza.billingtest.billing.security.PurchaseSecutiryImpl;

public class GetPurchaseInformation extends BillingRequest {
    /**
     * Both values are fixed at construction and sent unchanged in a single request bundle.
     */
    final String[] mNotifyIds;
    long mNonce;

    public GetPurchaseInformation(BillingService service, int startId,
            String[] notifyIds, long nonce) {
        super(service, startId);
        mNotifyIds = notifyIds;
        mNonce = nonce;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", mNonce);
        request.putStringArray("NOTIFY_IDS", mNotifyIds);
        Bundle response = mService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        // If the response has no REQUEST_ID entry, this falls back to the invalid request ID.
        long requestId = response.getLong("REQUEST_ID",
                Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        return requestId;
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        // Base failure handling runs first, and the nonce is dropped afterward.
        super.onRemoteException(e);
        // The request failed, so its nonce is no longer kept.
        PurchaseSecutiryImpl.INSTANCE.removeNonce(mNonce);
    }
}
