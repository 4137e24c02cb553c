/*
 * Checks the ad and subscription paths through the real screens. The summary fragment, reached
 * through MainDrawer, shows its ad space and then closes it when no ad view is filled. Its billing
 * leaves the flags unset until c.grantForTest has run, and then sets them and the key.
 * PurchaseMain reports a store refusal without storing anything.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.c;
import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.iab.PurchaseMain;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTest {

    @After
    public void forgetPurchases() {
        // Runs after every test, pass or fail, so the next test starts its billing from
        // c.resetForTest and not from what this test granted.
        c.resetForTest();
    }

    /**
     * The observation location id is stored before MainDrawer is built with the same id, and the
     * fragment in content_frame is cast to fragSummary on the assumption that it is the screen
     * shown.
     */
    private fragSummary showSummary() {
        Common.setObsLocId(86338, context);
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class,
                new Intent().putExtra(MainDrawer.LOC_ID_EXTRA, 86338)).setup().get();
        return (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void summaryShowsItsAdSpaceAndClosesItWhenNeitherAdViewIsFilled() {
        fragSummary summary = showSummary();
        idle();
        assertEquals(2, summary.adLayout.getChildCount());
        assertEquals(View.GONE, summary.adView.getVisibility());
        assertEquals(View.GONE, summary.adLayout.getVisibility());
    }

    @Test
    public void billingKeepsAdsWhenUnpaidAndDropsThemOnceTheSubscriptionIsBought() {
        showSummary();
        idle();
        // A fresh app with nothing granted: sub_status holds the None code and ad_pro is still 0.
        assertEquals(Common.SubStatus.None.getCode(), Common.getInt("sub_status", context, 0));
        assertEquals(0, Common.getInt("ad_pro", context, 0));

        c.grantForTest(fragSummary.SUBSCRIPTION_ID);
        // A second summary is built after the grant, so its start-up is what sets the Owned code
        // and ad_pro to 1.
        fragSummary summary = showSummary();
        idle();
        assertEquals(Common.SubStatus.Owned.getCode(), Common.getInt("sub_status", context, 0));
        assertEquals(1, Common.getInt("ad_pro", context, 0));

        summary.billingProcessor.subscribe(summary.requireActivity(), fragSummary.SUBSCRIPTION_ID);
        // The stored key is "token-" followed by the subscription id, as initBilling receives it
        // from the purchase.
        assertEquals("token-" + fragSummary.SUBSCRIPTION_ID, Network.getApiKey(context));
    }

    @Test
    public void purchaseScreenSaysTheSubscriptionDidNotGoThroughWhenTheStoreAnswersUnpaid() {
        PurchaseMain purchase = Robolectric.buildActivity(PurchaseMain.class).setup().get();
        idle();
        // The children are read by position, matching PurchaseMain.onCreate: status at 0,
        // Subscribe at 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0);
        TextView status = (TextView) screen.getChildAt(0);
        assertEquals("Ad-free subscription", status.getText().toString());

        // The error is expected on the status line as soon as the click returns, and no key or
        // ad_pro flag is stored.
        screen.getChildAt(1).performClick();
        assertEquals("Purchase not completed (billing error 3)", status.getText().toString());
        assertEquals("", Network.getApiKey(context));
        assertEquals(0, Common.getInt("ad_pro", context, 0));
    }
}
