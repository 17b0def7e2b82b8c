/*
 * Holds at most one observer and forwards each store answer to it under the class lock. Purchase
 * state changes go through the observer's handler, while the other answers run the callback on the
 * caller's thread.
 */
package com.welrovo;

import com.welrovo.BillingService.RequestPurchase;
import com.welrovo.BillingService.RestoreTransactions;
import com.welrovo.Consts.PurchaseState;
import com.welrovo.Consts.ResponseCode;

/**
 * Hands the store's answers to the registered observer; with none registered they are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Clears only when the same instance is still registered, so a late unregister from an older
	 * observer does not drop a newer one registered in between.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sObserver != null) {
			sObserver.onBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
		if (sObserver != null) {
			sObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
		}
	}
}
