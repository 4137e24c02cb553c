/*
 * Receives a location from a success callback and lets MainDrawer show nearest data only when
 * LocationHelper reports the location as unchanged.
 */
package com.calnerio.au_weather_pro;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

class MainDrawerLocationListener implements OnSuccessListener {
    final MainDrawer drawer;


    MainDrawerLocationListener(MainDrawer drawer) {

        this.drawer = drawer;
    }

    @Override
    public void onSuccess(Object location) {
        // The raw listener delivers an Object, so it is cast to Location.
        boolean locationsChanged = LocationHelper.updateLocationIfChanged((Location) location, drawer.context);

        // get nearest data
        if (!locationsChanged) {
            MainDrawer.onNearestLocationFound(drawer);
        }
    }

}
