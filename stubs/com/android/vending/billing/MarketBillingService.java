/*
 * Stand-in for the store's billing service (a billing service, not rebuilt here). It says billing
 * is supported, answers every purchase as not paid (RESULT_USER_CANCELED) and restores nothing.
 * Only a test's own call to reportPurchase makes it report a purchase, with the signed data and
 * signature that the test gives.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final Context context;
    private long nextRequestId = 1;

    public MarketBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
        } else if ("REQUEST_PURCHASE".equals(method) || "RESTORE_TRANSACTIONS".equals(method)) {
            long requestId = nextRequestId++;
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putLong("REQUEST_ID", requestId);
            // The player does not pay; there is nothing to restore.
            Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
            answer.putExtra("request_id", requestId);
            answer.putExtra("response_code", "REQUEST_PURCHASE".equals(method) ? RESULT_USER_CANCELED : RESULT_OK);
            context.sendBroadcast(answer);
        } else {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    /** A test's own call: the store reports a purchase state change with the data and signature given. */
    public void reportPurchase(String signedData, String signature) {
        Intent change = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
        change.putExtra("inapp_signed_data", signedData);
        change.putExtra("inapp_signature", signature);
        context.sendBroadcast(change);
    }
}
