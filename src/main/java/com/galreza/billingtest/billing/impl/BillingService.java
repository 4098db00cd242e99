package com.galreza.billingtest.billing.impl;

import java.util.HashMap;
import java.util.LinkedList;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.galreza.billingtest.billing.request.BillingRequest;
import com.galreza.billingtest.billing.request.CheckBillingSupported;
import com.galreza.billingtest.billing.request.GetPurchaseInformation;
import com.galreza.billingtest.billing.request.RequestPurchase;
import com.melverio.game.miraclecity.model.BillingBridge;

/**
 * Talks to the platform billing service. The activity uses it as a plain object (new, then
 * setContext) to check support and to buy; the system starts it for the platform's purchase
 * notices (through Receiver) and for CONFIRM_NOTIFICATION.
 *
 * A purchase notice: IN_APP_NOTIFY starts a bill cycle, a nonce comes from the game server, and
 * GetPurchaseInformation asks for the purchase; PURCHASE_STATE_CHANGED hands the signed data to
 * the game server, whose reply confirms the notifications and ends the cycle (BillingBridge).
 */
public class BillingService extends Service implements ServiceConnection {

    /** Forwards the platform's broadcasts to the service. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(intent).setClass(context, BillingService.class));
        }
    }

    /** Requests sent, by request id, until their response code arrives (at any instance). */
    private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    private IMarketBillingService mMarketService;
    private boolean mBound;

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        if (Consts.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
            run(new ConfirmNotifications(this, startId,
                    intent.getStringArrayExtra(Consts.NOTIFICATION_ID)));
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
            BillProcessTracer.startBillCycle(this, notifyId);
            getPurchaseInformation(startId, notifyId);
        } else {
            if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
                BillingBridge.getInstance(this).verifyPurchase(
                        intent.getStringExtra(Consts.INAPP_SIGNATURE),
                        intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
            } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
                BillingRequest request;
                synchronized (sSentRequests) {
                    request = sSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID,
                            Consts.BILLING_RESPONSE_INVALID_REQUEST_ID));
                }
                if (request != null) {
                    request.responseCodeReceived(Consts.ResponseCode.valueOf(intent.getIntExtra(
                            Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
                }
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unbind();
        super.onDestroy();
    }

    /**
     * Asks whether billing is supported; the answer reaches the registered PurchaseObserver.
     * Returns false when the platform billing service cannot be bound. A bill cycle left open
     * (its purchase not yet verified) is taken up again first.
     */
    public boolean checkBillingSupported() {
        if (BillProcessTracer.isInBillCycle(this)) {
            getPurchaseInformation(-1, BillProcessTracer.getBillNotificationID(this));
        }
        return run(new CheckBillingSupported(this));
    }

    /** Returns false when the platform billing service cannot be bound. */
    public boolean requestPurchase(String productId, String developerPayload) {
        return run(new RequestPurchase(this, productId, developerPayload));
    }

    public synchronized void unbind() {
        if (mBound) {
            unbindService(this);
            mBound = false;
            mMarketService = null;
        }
    }

    /** Called by the requests while they are sent, that is while the service is bound. */
    public Bundle sendBillingRequest(Bundle request) throws RemoteException {
        return mMarketService.sendBillingRequest(request);
    }

    private void getPurchaseInformation(final int startId, final String notifyId) {
        BillingBridge.getInstance(this).getVerifyNonce(new BillingBridge.NonceObserver() {
            public void onNonceGot(long nonce) {
                run(new GetPurchaseInformation(BillingService.this, startId,
                        new String[] { notifyId }, nonce));
            }
        });
    }

    /** Sends the request now if bound, else binds and sends it once connected. */
    private synchronized boolean run(BillingRequest request) {
        if (mMarketService != null) {
            send(request);
            return true;
        }
        mPendingRequests.add(request);
        if (!mBound) {
            try {
                mBound = bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
                        .setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                mBound = false;
            }
            if (!mBound) {
                mPendingRequests.remove(request);
                if (request.getStartId() >= 0) {
                    stopSelf(request.getStartId());
                }
                return false;
            }
        }
        return true;
    }

    private void send(BillingRequest request) {
        long requestId = request.send();
        if (requestId >= 0) {
            synchronized (sSentRequests) {
                sSentRequests.put(requestId, request);
            }
        }
        if (request.getStartId() >= 0) {
            stopSelf(request.getStartId());
        }
    }

    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mMarketService = IMarketBillingService.Stub.asInterface(service);
        while (mMarketService != null && !mPendingRequests.isEmpty()) {
            send(mPendingRequests.removeFirst());
        }
    }

    public synchronized void onServiceDisconnected(ComponentName name) {
        mMarketService = null;
    }

    /** Acknowledges notifications whose purchases the game server has verified. */
    private static class ConfirmNotifications extends BillingRequest {
        private final String[] mNotifyIds;

        ConfirmNotifications(BillingService service, int startId, String[] notifyIds) {
            super(service, startId);
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            logResponseCode("confirmNotifications", response);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }
}
