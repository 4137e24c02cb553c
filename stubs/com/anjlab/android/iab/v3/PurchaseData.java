// Stand-in for the in-app billing library's purchase data: b = product id, f = state, h = token.
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public final String b;
    public final d f;
    public final String h;

    public PurchaseData(String productId, d state, String purchaseToken) {
        this.b = productId;
        this.f = state;
        this.h = purchaseToken;
    }
}
