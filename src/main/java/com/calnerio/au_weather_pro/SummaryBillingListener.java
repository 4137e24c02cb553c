/*
 * Billing callbacks that act through a fragSummary and the context stored with it. a() and b()
 * both run summary.checkSubscriptions. b() also runs a second check at most about once a day,
 * tracked in the long preference last_sub_check. c() calls PurchaseMain.initBilling when the
 * purchase data's f field equals d.PurchasedSuccessfully, and d() logs the error code and toasts
 * it on the UI thread.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;
import com.anjlab.android.iab.v3.d;
import com.calnerio.au_weather_pro.iab.PurchaseMain;

import java.util.Calendar;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

class SummaryBillingListener implements c.c_2 {
    final fragSummary summary;
    final Context context;


    SummaryBillingListener(fragSummary s, Context c) {

        summary=s;
        context=c;
    }

    @Override
    public void a() {
        summary.checkSubscriptions(context);
        Timber.d("IAP: onPurchaseHistoryRestored");
    }

    @Override
    public void b() {
        // check for updated day subscription every day

        summary.checkSubscriptions(context);

        Calendar cal = Calendar.getInstance();

        long lastSubCheck;

        boolean requiresSubscriptionCheck = true;
        int interval = 1; // interval in days

        // interval in days
        Timber.d("interval=%s", interval);

        // cal is moved back one day. A stored check from 20 hours ago is later than that point, so
        // the second check is skipped; one from 30 hours ago is earlier and triggers it. The
        // default, 10 ms before that point, makes an absent preference count as due.
        cal.add(Calendar.DATE, -1 * interval);
        lastSubCheck = Common.getLong("last_sub_check",context, cal.getTimeInMillis() - 10);

        long intervalDate = cal.getTimeInMillis();

        if (lastSubCheck >= intervalDate) {
            requiresSubscriptionCheck = false;
            Timber.i("requiresSubscriptionCheck: not checking - last update less than " + interval + " days ago " + "(updated=" + lastSubCheck + " > (now-interval)=" + intervalDate + ")");
        } else {
            // update last fetch time
            Common.putLong("last_sub_check", Calendar.getInstance().getTimeInMillis(), context);
        }

        if (requiresSubscriptionCheck && summary.billingProcessor.t()) {
            summary.checkSubscriptions(context);
        }

    }


    @Override
    public void c(String productId, TransactionDetails details) {
        Timber.d("IAP: onProductPurchased: %s: ; id=%s", productId, details.f.d_4.b);

        PurchaseData data = details.f.d_4;

        // user just purchased something so unlock!
        if (data.f == d.PurchasedSuccessfully) {
            PurchaseMain.initBilling(data.h, context);
        }
    }

    @Override
    public void d(int errorCode, Throwable error) {

        Timber.e("Billing Error: %s", Integer.toString(errorCode));


            // show dialog and kill app only if still active
            if (summary.isAdded() && summary.getActivity() != null) {

                // Toasts must be shown on the UI thread, and the isAdded and activity check keeps
                // this from reaching the activity of a detached fragment.
                summary.getActivity().runOnUiThread(() -> Toasty.error(context, "Billing Error: " + errorCode).show());
            }
    }
}
