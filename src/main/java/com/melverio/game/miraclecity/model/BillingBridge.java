/*
 * Connects the billing flow to the server's Security.php commands. Callers request a verification
 * nonce with a NonceObserver, and later send a purchase signature for checking. Every request goes
 * out asynchronously through RequestController, with this singleton as the observer. Responses are
 * routed by the function name stored in the task arguments. A nonce is passed to the most recently
 * registered observer. A verified purchase confirms its notification ids with BillingService, ends
 * the billing cycle and logs a tracking event.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.content.Intent;

import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.util.Utils;
import com.galreza.billingtest.billing.impl.BillProcessTracer;
import com.galreza.billingtest.billing.impl.BillingService;

public class BillingBridge implements RequestControllerObserver {

    private static BillingBridge _instance;
    private Context _context;

    public static BillingBridge getInstance(Context ctx) {
        if (_instance == null) {
            synchronized (BillingBridge.class) {
                if (_instance == null) {
                    _instance = new BillingBridge(ctx);
                }
            }
        }
        return _instance;
    }

    private BillingBridge(Context ctx) {
        // Keeps the application context rather than the caller's, because the singleton holds it
        // for its whole life and uses it later to start BillingService.
        _context = ctx.getApplicationContext();
    }

    /**
     * The single pending observer for a nonce request. It is cleared when that request fails.
     */
    private NonceObserver _nonceObserver;

    public static interface NonceObserver {
        void onNonceGot(long nonce);
    }

    /**
     * Only one observer is kept. A second call made before the first response replaces it, and
     * both nonces then go to the newer observer.
     */
    public void getVerifyNonce(NonceObserver observer) {
        _nonceObserver = observer;
        RequestController.getInstance().sendCommendAsync(this, "Security.php",
                "getVerifyNonce", null);
    }

    /**
     * Fire-and-forget: unwrapResult handles no response for removeNonce.
     */
    public void removeNonce(long nonce) {
        RequestController.getInstance().sendCommendAsync(this, "Security.php",
                "removeNonce", new Object[] {nonce});
    }

    public void verifyPurchase(String signature, String signedData) {
        RequestController.getInstance().sendCommendAsync(this, "Security.php",
                "verifyPurchase", new Object[] {signature, signedData});
    }

    @Override
    public void requestControllerDidFail(RequestTask task, Exception e) {
        // For Command.sendCommand tasks, index 5 of the task arguments holds the server function
        // name. Only a failed nonce request is acted on, by dropping its observer.
        if (task.command.equals("Command.sendCommand")) {
            int funcArguId = 5;
            String function = (String) task.arguments[funcArguId];
            if (function.equals("getVerifyNonce")) {
                synchronized (this) {
                    _nonceObserver = null;
                }
            } else if (function.equals("verifyPurchase")) {

            }
        }
    }

    @Override
    public void requestControllerDidReceiveResponse(RequestTask task,
            Object[] result, boolean batchFlag) {
        if (task.command.equals("Command.sendCommand")) {
            String function = (String) task.arguments[5];
            // Batched responses arrive already unwrapped. A single response is first unwrapped
            // with ResultUnwrapper under its function name.
            if (batchFlag) {
                unwrapResult(task, result);
            } else {
                Object[] objs = ResultUnwrapper.getDataFromResult(function,
                        result);
                unwrapResult(task, objs);
            }
        }
    }

    private void unwrapResult(RequestTask task, Object[] objs) {
        String function = (String) task.arguments[5];
        if (function.equals("getVerifyNonce")) {
            if (objs != null) {
                int errorCode = (Integer) objs[0];
                if (errorCode == 0) {
                    long part1 = Utils.parseLong(objs[1]);
                    long part2 = Utils.parseLong(objs[2]);
                    // The nonce is the product of the two returned parts; for example, parts 3 and
                    // 7 give 21.
                    long verifyNonce = part1 * part2;
                    // Synchronized with the failure path, so the observer cannot be cleared
                    // between the null check and the callback.
                    synchronized (this) {
                        if (_nonceObserver != null) {
                            _nonceObserver.onNonceGot(verifyNonce);
                        }
                    }
                }
            }
        } else if (function.equals("verifyPurchase")) {
            if (objs != null) {
                int errorCode = (Integer) objs[0];
                if (errorCode == 0) {
                    // objs[1] lists notification ids and objs[2] holds the crystal change. The ids
                    // are turned into strings because the confirm intent carries a String array.
                    Object[] notificationIds = (Object[]) objs[1];
                    int crystalDelta = Utils.parseInt(objs[2]);
                    if (notificationIds != null && notificationIds.length > 0) {
                        String[] nIdStrs = new String[notificationIds.length];
                        for (int i = 0; i < notificationIds.length; i++) {
                            nIdStrs[i] = String.valueOf(notificationIds[i]);
                        }
                        confirm(_context, nIdStrs);
                    }
                    // The cycle is ended and the event tracked whenever the code is 0, even when
                    // there are no notification ids to confirm.
                    BillProcessTracer.endBillCycle(_context);
                    MiracleCityApplication.tracker.trackEvent("crystal shop", "buy", "Crystal: " + crystalDelta,
                            crystalDelta);
                }
            }
        }
    }

    /**
     * Starts BillingService with the CONFIRM_NOTIFICATION action and passes the ids under the
     * notification_id extra.
     */
    private static void confirm(Context context, String[] notifyIds) {
        // 发送确认用intent
        Intent intent = new Intent("com.melverio.CONFIRM_NOTIFICATION");
        intent.setClass(context, BillingService.class);
        // notification id
        intent.putExtra("notification_id", notifyIds);
        context.startService(intent);
    }
}
