// Stand-in for the in-app billing library's purchase state.
package com.anjlab.android.iab.v3;

public enum d {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
