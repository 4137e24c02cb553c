// Stand-in for the in-app billing library's transaction details.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo f;

    public TransactionDetails(PurchaseInfo purchaseInfo) { this.f = purchaseInfo; }
}
