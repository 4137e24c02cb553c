package com.calnerio.au_weather_pro;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import timber.log.Timber;

//====================================================================================================
//
// This class implements LifecycleObserver to make this app lifecycle aware so that it is
// notified when the app has been backgrounded or foregrounded.

public class ArchLifecycleApp extends MultiDexApplication implements LifecycleObserver
{	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// The process-wide owner sends ON_START when the first activity starts and ON_STOP shortly
		// after the last one stops, so rotation does not look like backgrounding.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		Timber.d("App: onCreate");
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded()
	{
		Timber.d("App: onAppForegrounded");
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded()
	{
		Timber.d("App: onAppBackgrounded");
	}
			
}
