/*
 * Base class for the app's listener of store answers. Subclasses implement the four callbacks, and
 * postPurchaseStateChange moves purchase state changes onto the thread of the handler stored by
 * init.
 */
package com.welrovo;

import android.app.Activity;
import android.os.Handler;

import com.welrovo.BillingService.RequestPurchase;
import com.welrovo.BillingService.RestoreTransactions;
import com.welrovo.Consts.PurchaseState;
import com.welrovo.Consts.ResponseCode;

/**
 * Hears the store's answers. Purchase state changes are posted to the UI thread through the handler
 * given to init.
 */
public abstract class PurchaseObserver {
	/**
	 * Shared by every observer instance. init must run before any purchase state change is posted,
	 * or the post has no handler to go through.
	 */
	private static Handler sHandler;

	public static void init(Activity activity, Handler handler) {
		sHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final long purchaseTime,
			final String developerPayload) {
		sHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
			}
		});
	}
}
