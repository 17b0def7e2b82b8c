/*
 * Stand-in for the interface of the store's billing service, which the app binds to with the action
 * MARKET_BILLING_SERVICE_ACTION. The store is not rebuilt here (see MarketBillingService). Each
 * request is a Bundle; the store answers at once with a Bundle and later with broadcasts.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IMarketBillingService extends IInterface {
    Bundle sendBillingRequest(Bundle request);

    /** What the store hands out when bound; in this process it is the service itself. */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            // Unlike generated AIDL stubs, remote binders give null, not proxies.
            return (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
