// Stand-in for the platform billing service: the store app's in-app billing service, which an app binds with the
// action "com.android.vending.billing.MarketBillingService.BIND" in the store's package. There is no store app
// here, so this one answers every request with RESPONSE_CODE 3 (billing unavailable), gives no request id and no
// checkout page, and sends no broadcasts: nothing is ever bought. install() makes Robolectric's bindService with
// that action connect to it.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.Shadows;

import com.android.vending.billing.IMarketBillingService;

public class BillingHost extends IMarketBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return response;
    }

    /** Installs a BillingHost. */
    public static void install(Application app) {
        install(app, new BillingHost());
    }

    /** Binding the billing service in app from now on connects to service. */
    public static void install(Application app, IBinder service) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(STORE_PACKAGE),
                new ComponentName(STORE_PACKAGE, "com.android.vending.billing.MarketBillingService"),
                service);
    }
}
