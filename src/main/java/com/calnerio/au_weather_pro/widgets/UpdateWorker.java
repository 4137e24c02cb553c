/*
 * Background work that refreshes widgets. The constructor plants a HyperlinkedDebugTree if Timber
 * has none, and doWork calls WidgetUtil.refreshWidget with no widget id and true.
 */
package com.calnerio.au_weather_pro.widgets;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calnerio.au_weather_pro.func.HyperlinkedDebugTree;

import timber.log.Timber;

public class UpdateWorker extends Worker {
    private Context context;

    public UpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        if (Timber.treeCount() == 0) Timber.plant(new HyperlinkedDebugTree());
    }


    @Override
    public ListenableWorker.Result doWork() {
        Timber.i("Launching update worker, woot!");
        WidgetUtil.refreshWidget(context, null, true);
        // Success is reported whenever refreshWidget returns normally, so WorkManager does not
        // retry the run.
        return ListenableWorker.Result.success();
    }
}
