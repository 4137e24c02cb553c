/*
 * Static helpers around WorkManager that use one string both as a unique work name and as a tag.
 * cancelWorkers cancels work under both. hasActiveWorker reports whether any work under either is
 * in a state other than cancelled or failed. Errors are logged and swallowed, so hasActiveWorker
 * answers false when it cannot tell.
 */
package com.calnerio.au_weather_pro.threads;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import timber.log.Timber;

public class WorkerUtil {

    private WorkerUtil() {
        throw new IllegalStateException("static class only");
    }

    public static void cancelWorkers(String uniqueUpdateTag, Context context) {
        WorkManager manager;
        try {
            // The application context is used so the WorkManager lookup is not tied to a
            // short-lived component.
            manager = WorkManager.getInstance(context.getApplicationContext());
            manager.cancelUniqueWork(uniqueUpdateTag);
            manager.cancelAllWorkByTag(uniqueUpdateTag);
        } catch (Exception e) {
            Timber.e(e, "hasActiveWorker: could not determine unique worker");
        }
    }

    public static boolean hasActiveWorker(String uniqueUpdateTag, Context context) {
        WorkManager manager;
        List<WorkInfo> list;
        WorkInfo.State status;

        final WorkInfo.State CANCELLED = WorkInfo.State.CANCELLED;
        final WorkInfo.State FAILED = WorkInfo.State.FAILED;
        try {
            manager = WorkManager.getInstance(context.getApplicationContext());
            // get() waits on the calling thread until WorkManager returns the list.
            list = manager.getWorkInfosForUniqueWork(uniqueUpdateTag).get();
            for (WorkInfo info : list) {
                status = info.getState();
                // Enqueued, running, blocked and succeeded all count as active, so finished
                // successful work still makes this return true.
                if (status != CANCELLED && status != FAILED) {
                    Timber.w("active update worker found for id=%s", uniqueUpdateTag);
                    return true;
                } else {
                    Timber.d("found worker to be cancelled id = %s | state=%s", uniqueUpdateTag, status);
                }
            }
            // Tagged work is checked as well, to cover work enqueued with the tag but not as
            // unique work.
            list = manager.getWorkInfosByTag(uniqueUpdateTag).get();
            for (WorkInfo info : list) {
                status = info.getState();
                    if ((status == CANCELLED || status == FAILED)) {
                        Timber.d("hasActiveWorker: found worker to be cancelled tag = " + uniqueUpdateTag + "| state=" + status.toString());
                    } else {
                        Timber.w("active update worker found, no schedule required for tag=%s", uniqueUpdateTag);
                        return true;
                    }
            }
        } catch (Exception e) {
            Timber.e(e, "hasActiveWorker: could not determine unique worker");
        }
        return false;
    }
}
