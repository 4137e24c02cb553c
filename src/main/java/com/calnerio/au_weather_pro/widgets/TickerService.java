/*
 * Service that keeps the hour, minute and am/pm text of 4x2c clock widgets current. onCreate
 * registers receivers for the per-minute time tick and for screen-on broadcasts. Each broadcast
 * goes through updateTicker, which redraws the clocks or, when "has_clock" is 0, unregisters both
 * receivers and stops. The widget ids come from the comma-separated "clocks" preference, and an
 * empty list clears "has_clock" and stops the service. onStartCommand also stops the service when
 * no 4x2c widget exists, and otherwise promotes it to the foreground with a notification for a
 * chosen station.
 */
package com.calnerio.au_weather_pro.widgets;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.Common;

import java.util.ArrayList;

public class TickerService extends Service {

	/**
	 * Remember which notification channels this instance has already ensured, so that repeated
	 * starts skip that step.
	 */
	private boolean
			mainChannelCreated = false,
			subChannelCreated = false;

	/**
	 * ACTION_TIME_TICK is delivered once a minute, which drives the clock redraw.
	 */
	BroadcastReceiver tickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTicker(TickerService.this);
		}
	};
	
	
	BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.onStartupNoop();
			updateTicker(TickerService.this);
		}
	};




	/**
	 * When "has_clock" is 0, the tick and screen-on receivers are dropped and the service stops. An
	 * error while unregistering is logged and swallowed.
	 */
	static void updateTicker(TickerService service) {
		if (Common.getInt("has_clock", service, 0) == 0) {
			try {
				service.unregisterReceivers();
				service.stopSelf();
			} catch (Exception e) { Common.logHandledError("HANDLED: top ticker error", e); }
		} else {
			service.updateClockWidgets();
		}
	}




	/**
	 * On Android 8 and above this posts a low-priority notification on "sub_channel" with
	 * foreground id 1, and it does nothing on older versions.
	 */
	private void showFakeForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!subChannelCreated) {
				WidgetManager.ensureNotificationChannel(this, "sub_channel");
				subChannelCreated = true;
			}
			
			Common.logInfo("TickerService.startForegroundService: Showing fake startForeground widget.");
			final Notification notification = new Notification.Builder(this, "sub_channel")
								.setContentTitle("Au Weather")
								.setContentText("Updating widgets")
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.raintoday)
								.setPriority(Notification.PRIORITY_LOW)
								.build();
			startForeground(1, notification);
		}		
	}
	

	private void unregisterReceivers() {
		// Nulling each field after unregistering keeps a later call from unregistering it again,
		// which Android rejects with an IllegalArgumentException.
		if (tickReceiver != null) { unregisterReceiver(tickReceiver); tickReceiver = null; }
		if (screenOnReceiver != null) { unregisterReceiver(screenOnReceiver); screenOnReceiver = null; }
	}
	
		
	
	private void updateClockWidgets()  {
		final String clocks = Common.getString("clocks", this, "");
		
		if (clocks.equals("")) {
			Common.logInfo("No saved clocks found: stopping ticker");
			Common.putInt("has_clock", 0, this);
			
			unregisterReceivers();
			stopSelf();
			return;
		}

		final AppWidgetManager manager = AppWidgetManager.getInstance(this);
		
		// For example, "12,34" gives the ids 12 and 34. A bad entry or a failed update is logged
		// and skipped without affecting the other ids.
		for (final String clock : clocks.split(",")) {
			try {
				final int widgetId = Integer.parseInt(clock);
				final AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
				
				// Ids the host no longer knows, or that WidgetManager has no record of, are
				// skipped.
				if (info != null) {
					if (WidgetManager.widgetExists(widgetId, this)) {
						final RemoteViews views = new RemoteViews(getPackageName(), R.layout.ww_layout_4x2c);

						Common.onStartupNoop();
						views.setTextViewText(R.id.txtWWhour, Common.getHourString(this));
						views.setTextViewText(R.id.txtWWminute, Common.getMinuteString());
						views.setTextViewText(R.id.txtWWamPM, Common.getAmPm(this));

						// A partial update changes only the three text views and leaves the rest
						// of the widget as last drawn.
						AppWidgetManager.getInstance(getApplicationContext()).partiallyUpdateAppWidget(widgetId, views);
					}
				}
			} catch (Exception e) { Common.logHandledError("HANDLED: ticker updateWidget error", e); }
		}
	}
	

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		Common.onStartupNoop();
		// Promoted to the foreground before the receivers are registered.
		showFakeForeground();
		
		// Register the clock tick and screen-on receivers.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(tickReceiver, intentFilter);
				
		IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenOnReceiver, screenIntentFilter);
		
		// Draws straight away instead of waiting for the first tick.
		updateClockWidgets();
	}



	
	@Override
	public void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}


	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showFakeForeground();

		if (!WidgetManager.has4x2cWidget(this)) {
			unregisterReceivers();
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// Uses the status temperature widget's station, falling back to the first 4x2c widget's
		// station. With no 4x2c widgets, ticking stops and the service stops.
		int stationId = WidgetManager.getStatusTempLocId(this);
		if (stationId == -1){
			Common.logInfo("No statusbar notification widget found!!");

			ArrayList<Integer> widgetIds = (ArrayList) WidgetManager.get4x2cWidgetIds(this);

			if(!widgetIds.isEmpty()) {
				int widgetId = widgetIds.get(0);
				stationId = WidgetManager.getWidgetLocId(widgetId,this);
			} else {
				Common.logInfo("No valid widgets found on TickerService Service & killing service");
				unregisterReceivers();
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!mainChannelCreated) {
				WidgetManager.ensureNotificationChannel(this, "main_channel");
				mainChannelCreated = true;
			}
			
			// Foreground id 124 carries the notification built for the chosen station.
			startForeground(124, WidgetManager.buildWearNotification(stationId, this));
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
