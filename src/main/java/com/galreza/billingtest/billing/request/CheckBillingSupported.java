/*
 * Asks the billing service whether billing is supported and passes the yes-or-no answer to
 * ResponseHandler, which is the only way the result leaves this request.
 */
package com.galreza.billingtest.billing.request;

import android.os.Bundle;
import android.os.RemoteException;

import com.galreza.billingtest.billing.impl.BillingService;
import com.galreza.billingtest.billing.impl.Consts;
import com.galreza.billingtest.billing.impl.ResponseHandler;

public class CheckBillingSupported extends BillingRequest {
    public CheckBillingSupported(BillingService service) {
        // -1: this request has no start id
        super(service, -1);
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");

        Bundle response = mService.sendBillingRequest(request);
        int responseCodeIndex = response.getInt("RESPONSE_CODE");
        // The int code is compared with an enum ordinal, so the order of the ResponseCode
        // constants must match the service's numeric codes.
        boolean supported = (responseCodeIndex == Consts.ResponseCode.RESULT_OK.ordinal());
        ResponseHandler.checkBillingSupportedResponse(supported);
        // No later reply is tracked for this check, so the invalid request ID is returned.
        return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
    }
}
