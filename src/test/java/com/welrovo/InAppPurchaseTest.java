/*
 * Tests InAppPurchase against a MarketBillingService bound in place of the store's billing
 * service, reading each result from the "object.method: message" lines that reach Unity. One test
 * takes away the binding, and one signs an order itself to check the public-key check.
 */
package com.welrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;
import com.talveren.giraffe.UnityTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

public class InAppPurchaseTest extends UnityTestCase {
    private static final String ORDER = "{\"orders\":[{\"productId\":\"gem_pack\",\"purchaseState\":0,\"purchaseTime\":1}]}";
    private MarketBillingService store;
    private InAppPurchase purchase;

    @Before
    public void bindStore() {
        store = new MarketBillingService(RuntimeEnvironment.getApplication());
        // Binding with the billing action and the store package now yields this service, so
        // InAppPurchase talks to it in-process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store);
    }

    @After
    public void close() {
        // Every test assigns purchase, so each one is closed after its test.
        purchase.Close();
    }

    private String last() {
        // Broadcasts from the service are delivered through the main looper, so it runs first.
        idle();
        return unity().get(unity().size() - 1);
    }

    @Test
    public void supportedStoreAnswersPurchasesUnpaid() {
        purchase = new InAppPurchase("Store");
        assertTrue(purchase.CheckBillingSupported());
        assertEquals("Store.OnBillingSupported: RESULT_OK", last());
        purchase.Purchase("gem_pack");
        // The service answers every purchase as not paid.
        assertEquals("Store.OnPurchaseFailed: gem_pack RESULT_USER_CANCELED", last());
        int before = unity().size();
        purchase.Restore();
        idle();
        // Restoring reports nothing to Unity, so the count stays the same.
        assertEquals(before, unity().size());
    }

    @Test
    public void withoutTheStoreBillingIsUnavailable() {
        // Binding now fails, so both the check and the purchase report RESULT_BILLING_UNAVAILABLE.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        purchase = new InAppPurchase("Store");
        purchase.CheckBillingSupported();
        assertEquals("Store.OnBillingNotSupported: RESULT_BILLING_UNAVAILABLE", last());
        purchase.Purchase("gem_pack");
        assertEquals("Store.OnPurchaseFailed: RESULT_BILLING_UNAVAILABLE", last());
    }

    @Test
    public void onlyPurchasesSignedWithTheKeyCount() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(ORDER.getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        purchase = new InAppPurchase("Store");
        // The key is handed over as Base64 of the public key's standard encoding.
        purchase.SetPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        int before = unity().size();
        store.reportPurchase(ORDER.replace("gem_pack", "free_gems"), signature);
        store.reportPurchase(ORDER, "");
        idle();
        // Altered data with a good signature and the true data with an empty signature both reach
        // Unity as nothing; only the third report, signed as given, succeeds.
        assertEquals(before, unity().size());

        store.reportPurchase(ORDER, signature);
        assertEquals("Store.OnPurchaseSucceeded: gem_pack", last());
    }
}
