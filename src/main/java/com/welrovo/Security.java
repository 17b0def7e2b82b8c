/*
 * Checks the signature first and parses the JSON only when it matches. The result is a list of
 * orders: empty when the signed data has no "orders" array, or null on any failed check or
 * unreadable order.
 */
package com.welrovo;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Checks the store's signed purchase data against the app's public key (Base64 of an X.509 RSA key).
 * Unsigned or wrongly signed data holds no purchase.
 */
public class Security {
	private static final String TAG = "Security";

	public static String publicKey;

	public static class VerifiedPurchase {
		public final Consts.PurchaseState purchaseState;
		public final String productId;
		public final long purchaseTime;
		public final String developerPayload;

		VerifiedPurchase(Consts.PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
			this.purchaseState = purchaseState;
			this.productId = productId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	/**
	 * The orders of the signed data, or null when the data is not signed with the public key.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		// A null data string, an empty signature or an unset publicKey each give null before any
		// key is parsed.
		if (signedData == null || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey) || !verify(signedData, signature)) {
			Log.w(TAG, "Purchase data is not signed with the public key");
			return null;
		}
		ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Example: {"purchaseState":1,"productId":"sword"} gives CANCELED, "sword",
				// purchaseTime 0 and a null payload. A state number outside 0 to 2 also maps to
				// CANCELED, and an order with no productId throws, which makes the whole result
				// null.
				purchases.add(new VerifiedPurchase(Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optLong("purchaseTime"), order.optString("developerPayload", null)));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Purchase data is not readable", e);
			return null;
		}
		return purchases;
	}

	private static boolean verify(String signedData, String signature) {
		try {
			// Any failure here, from bad Base64 to an unknown algorithm, lands in the catch below
			// and counts as a failed signature.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(signedData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature could not be checked", e);
			return false;
		}
	}
}
