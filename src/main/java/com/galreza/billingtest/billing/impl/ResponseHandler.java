/*
 * Routes billing results to the PurchaseObserver registered last, posting each call to that
 * observer's Handler so it runs on the Handler's thread. If no observer is registered, the result
 * is dropped.
 */
package com.galreza.billingtest.billing.impl;

import com.galreza.billingtest.billing.request.RequestPurchase;

/**
 * Hands billing responses to the registered observer. One observer at a time: the last registered.
 */
public class ResponseHandler {
    private static volatile PurchaseObserver sPurchaseObserver;

    public static void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static void checkBillingSupportedResponse(final boolean supported) {
        // The volatile field is read once, so a register call racing with this one cannot swap the
        // observer between the null check and the post.
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static void responseCodeReceived(final RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }
}
