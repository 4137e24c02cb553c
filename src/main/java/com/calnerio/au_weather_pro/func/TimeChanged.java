/*
 * On every broadcast it receives, resets the stations' last-update state through
 * StationData.resetLastUpdate, using the receiving context.
 */
package com.calnerio.au_weather_pro.func;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnerio.au_weather_pro.Common;
import com.calnerio.au_weather_pro.StationData;

public class TimeChanged extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {

    	Common.onShutdownNoop();

    	StationData.resetLastUpdate(ctx);
    }

}
