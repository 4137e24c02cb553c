// Stand-in for the in-app billing library's BillingProcessor (billing service, not rebuilt): the
// store answers that nothing is bought. Only a test's own call to grantForTest makes a product
// owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class c {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new HashSet<>();
    private final c_2 handler;

    public c(Context context, String licenseKey, c_2 handler) {
        this.handler = handler;
        // Reports initialised at once without binding any billing service, unlike
        // BillingProcessor, which calls back only after it connects.
        new Handler(Looper.getMainLooper()).post(handler::b);
    }

    /** For tests only: the store answers that the product is bought. */
    public static void grantForTest(String productId) { owned.add(productId); }

    /** For tests only: the store forgets every purchase. */
    public static void resetForTest() { owned.clear(); }

    /** Loads the owned purchases from the store; true when the store answered. */
    public boolean t() { return true; }

    public boolean isSubscribed(String productId) { return owned.contains(productId); }

    /** Starts a subscription purchase; the store answers with the handler's d or c. */
    public void subscribe(Activity activity, String productId) {
        // Answers immediately through the handler and shows no purchase screen, unlike the
        // library, which delivers the result later through the activity result.
        if (owned.contains(productId)) {
            handler.c(productId, new TransactionDetails(new PurchaseInfo(new PurchaseData(productId, d.PurchasedSuccessfully, "token-" + productId))));
        } else {
            handler.d(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
    }

    public void release() {
    }

    /** The billing callbacks: a = history restored, b = initialised, c = purchased, d = error. */
    public interface c_2 {
        void a();

        void b();

        void c(String productId, TransactionDetails details);

        void d(int errorCode, Throwable error);
    }
}
