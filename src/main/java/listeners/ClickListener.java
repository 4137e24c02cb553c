/*
 * One listener class serves the add-station screen's three controls: the action code chosen at
 * construction decides whether a click runs a static AddWuStation handler or closes the screen.
 */
package listeners;

import android.view.View;

import com.calnerio.au_weather_pro.wu.AddWuStation;

/**
 * Clicks of the add-station screen: 0 Add, 1 the toolbar's back arrow, 2 Check.
 */
public final class ClickListener implements View.OnClickListener {
    private final AddWuStation activity;
    private final int action;

    public ClickListener(AddWuStation activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Codes other than 0, 1 and 2 match no case, and the click does nothing.
        switch (action) {
            case 0: AddWuStation.onAddClick(activity, view); break;
            case 1: activity.finish(); break;
            case 2: AddWuStation.onCheckClick(activity, view); break;
        }
    }
}
