/*
 * Puts AddWuStation.addStationToDatabase into a Runnable so an executor or thread can run it,
 * passing both stored screens through unchanged in that order.
 */
package tasks;

import com.calnerio.au_weather_pro.wu.AddWuStation;

/**
 * Stores the checked station off the UI thread (AddWuStation.addStationToDatabase).
 */
public final class AddStationTask implements Runnable {
    private final AddWuStation source;
    private final AddWuStation screen;

    public AddStationTask(AddWuStation source, AddWuStation screen) {
        this.source = source;
        this.screen = screen;
    }

    @Override
    public void run() {
        AddWuStation.addStationToDatabase(source, screen);
    }
}
