// Stand-in for the in-app billing library's purchase info.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData d_4;

    public PurchaseInfo(PurchaseData purchaseData) { this.d_4 = purchaseData; }
}
