/*
 * Requests go through runRequest: sent at once when the service is bound, otherwise queued while
 * binding starts and run in order from onServiceConnected. A sent request whose reply carries an
 * id waits in mSentRequests for its final answer, which the receiver registered by setContext
 * looks up by id; an immediate non-OK reply ends it at once. setContext must come before any
 * request, since binding and request bundles use the context.
 */
package com.welrovo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.welrovo.Consts.ResponseCode;
import com.welrovo.Security.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Talks to the store's billing service: binds to it, sends it the requests (queued until it is
 * bound), and passes its answers, and the purchase state changes that Security verifies, to
 * ResponseHandler.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * Static, so the binding, the queue and the sent requests are shared by every instance.
	 */
	private static IMarketBillingService mService;
	private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests the store accepted, by request id, waiting for their final answer.
	 */
	private static final Map<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private Context mContext;

	/** The store's later answers arrive as broadcasts. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
				// Removing the request means each id is answered once; a missing id reads as -1
				// and finds nothing.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
				if (request != null) {
					request.responseCodeReceived(ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
				}
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
				// Only purchases that Security verifies are reported; a null result reports
				// nothing.
				ArrayList<VerifiedPurchase> purchases = Security.verifyPurchase(
						intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
				for (int i = 0; purchases != null && i < purchases.size(); i++) {
					VerifiedPurchase p = purchases.get(i);
					ResponseHandler.purchaseResponse(p.purchaseState, p.productId, p.purchaseTime, p.developerPayload);
				}
			}
		}
	};

	abstract class BillingRequest {
		protected long mRequestId;

		/** Sends the request now, or once the service is bound; false when the store cannot be bound. */
		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// A successful bind only starts the connection; the request waits in the queue until
			// onServiceConnected runs it.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			// When binding fails the request ends with RESULT_BILLING_UNAVAILABLE.
			onServiceUnavailable();
			return false;
		}

		void run() {
			// A synchronous call to the store; the reply carries the immediate response code and
			// possibly a request id.
			Bundle response = mService.sendBillingRequest(makeRequestBundle());
			mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
			// A negative id means the reply had none, so no final answer is tracked.
			if (mRequestId >= 0) {
				mSentRequests.put(mRequestId, this);
			}
			responseReceived(ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, -1)));
		}

		protected Bundle makeRequestBundle() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method());
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		protected abstract String method();

		/** The store's answer at once. */
		protected void responseReceived(ResponseCode responseCode) {
			// RESULT_OK waits for the final broadcast; any other code ends the request now,
			// untracking it and reporting the code as final.
			if (responseCode != ResponseCode.RESULT_OK) {
				mSentRequests.remove(mRequestId);
				responseCodeReceived(responseCode);
			}
		}

		/** The store's final answer. */
		protected void responseCodeReceived(ResponseCode responseCode) {
		}

		protected void onServiceUnavailable() {
			responseCodeReceived(ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected String method() {
			return "CHECK_BILLING_SUPPORTED";
		}

		@Override
		protected void responseReceived(ResponseCode responseCode) {
			responseCodeReceived(responseCode);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			// Reports only whether the code was RESULT_OK.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected String method() {
			return "REQUEST_PURCHASE";
		}

		@Override
		protected Bundle makeRequestBundle() {
			Bundle request = super.makeRequestBundle();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// The developer payload is sent only when one is given.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			return request;
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected String method() {
			return "RESTORE_TRANSACTIONS";
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Exported so broadcasts sent by the store's own package reach this receiver.
		context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
	}

	private boolean bindToMarketBillingService() {
		try {
			// The explicit package ties the intent to the store; a SecurityException counts as a
			// failed bind.
			return mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "The store's billing service cannot be bound", e);
			return false;
		}
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		try {
			// Unregistering comes first; if it throws, the unbind is skipped, but mService is
			// still cleared below.
			mContext.unregisterReceiver(mReceiver);
			if (mService != null) {
				mContext.unbindService(this);
			}
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Already unbound", e);
		}
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs the queued requests in the order they were made, now that mService is set.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Later requests bind again through runRequest.
		mService = null;
	}
}
