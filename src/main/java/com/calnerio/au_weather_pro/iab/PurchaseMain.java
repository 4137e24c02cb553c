/*
 * Builds its screen in code, with a status line above a Subscribe button, and then creates
 * billingProcessor, which the button and the callbacks a to d work with. The button asks
 * billingProcessor to subscribe to SUBSCRIPTION_ID. c passes a successful purchase's token to
 * initBilling, which stores the key and the owned flags. b and d only rewrite the status line.
 * billingProcessor is released in onDestroy.
 */
package com.calnerio.au_weather_pro.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;
import com.anjlab.android.iab.v3.d;
import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.func.Network;

/**
 * The ad-free subscription screen: one button that asks the store for the subscription, and a
 * line that says how it went.
 */
public class PurchaseMain extends Activity implements c.c_2 {
    public static final String SUBSCRIPTION_ID = "ad_free_subscription";
    private c billingProcessor;
    private TextView status;

    /**
     * A bought subscription: its purchase token becomes the key for the AuPI pages and the ads go.
     */
    public static void initBilling(String purchaseToken, Context context) {
        // Effects in order: the token becomes the network key, then sub_status is set to the Owned
        // code and ad_pro to 1, which is the pair AdsTest checks once a subscription is owned.
        Network.setApiKey(purchaseToken, context);
        Common.putInt("sub_status", Common.SubStatus.Owned.getCode(), context);
        Common.putInt("ad_pro", 1, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Common.getThemeResId(this));
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Ad-free subscription");
        Button subscribe = new Button(this);
        subscribe.setText("Subscribe");
        subscribe.setOnClickListener(v -> billingProcessor.subscribe(this, SUBSCRIPTION_ID));
        layout.addView(status);
        layout.addView(subscribe);
        setContentView(layout);
        // Created after status is assigned, because b, c and d write to status.
        billingProcessor = new c(this, "au_weather_billing", this);
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
        if (billingProcessor.isSubscribed(SUBSCRIPTION_ID)) status.setText("Ad-free subscription active");
    }

    @Override
    public void c(String productId, TransactionDetails details) {
        // Any state other than d.PurchasedSuccessfully returns early and leaves the key, the flags
        // and the text untouched; otherwise the value at details.f.d_4.h is the token handed to
        // initBilling.
        if (details.f.d_4.f != d.PurchasedSuccessfully) return;
        initBilling(details.f.d_4.h, this);
        status.setText("Ad-free subscription active");
    }

    @Override
    public void d(int errorCode, Throwable error) {
        // Only the text changes, e.g. errorCode 3 gives "Purchase not completed (billing error
        // 3)"; no key or flag is written.
        status.setText("Purchase not completed (billing error " + errorCode + ")");
    }
}
