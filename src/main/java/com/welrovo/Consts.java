package com.welrovo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Names of the billing protocol with the store, and the Unity methods that receive the results.
 */
public class Consts {
	/** The results sent to Unity. */
	public enum CallBack {
		/**
		 * Each constant needs an entry in functionNames, or it has no Unity method to call.
		 */
		SUPPORTED, UNSUPPORTED, PURCHASE, FAIL
	}

	/** The Unity method called on the game object for each CallBack. */
	public static final Map<CallBack, String> functionNames = new EnumMap<CallBack, String>(CallBack.class);

	static {
		functionNames.put(CallBack.SUPPORTED, "OnBillingSupported");
		functionNames.put(CallBack.UNSUPPORTED, "OnBillingNotSupported");
		functionNames.put(CallBack.PURCHASE, "OnPurchaseSucceeded");
		functionNames.put(CallBack.FAIL, "OnPurchaseFailed");
	}

	/** The store's response codes, in the order of their numbers. */
	public enum ResponseCode {
		/**
		 * Reordering or inserting constants changes which store number each one stands for.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * Maps a store number to the constant at that position, so the declaration order is the
		 * numbering. Any number outside it is read as RESULT_ERROR, for example 2 →
		 * RESULT_SERVICE_UNAVAILABLE and 9 → RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	/** The state of a purchase in the store's signed data, in the order of their numbers. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * A number outside 0..2 is read as CANCELED, so an unknown state never counts as bought.
		 * For example 0 → PURCHASED, 5 → CANCELED, -1 → CANCELED.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return index < 0 || index >= values.length ? CANCELED : values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
}
