// Replacement for ColorPickerPreference (not served): a preference whose dialog offers a set of
// colours; the one picked is stored as an int under the preference key. onColorChanged(int) sets
// the colour.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {
    static final int[] COLOURS = {Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, Color.RED, 0xFFE53935, 0xFFFF9800,
            Color.YELLOW, 0xFF43A047, Color.GREEN, Color.CYAN, 0xFF42A5F5, 0xFF2980B9, Color.BLUE, 0xFF8E24AA, Color.MAGENTA};
    static final String[] NAMES = {"White", "Light grey", "Grey", "Black", "Red", "Dark red", "Orange",
            "Yellow", "Dark green", "Green", "Cyan", "Light blue", "Blue", "Deep blue", "Purple", "Magenta"};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue) persistInt((Integer) defaultValue);
    }

    @Override
    protected void onClick() {
        // A list of sixteen named colours replaces the library's colour-wheel dialog, so no colour
        // outside COLOURS can be picked here.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, (dialog, which) -> onColorChanged(COLOURS[which]))
                .show();
    }

    /** The colour picked. */
    public void onColorChanged(int colour) {
        if (!callChangeListener(colour)) return;
        persistInt(colour);
        notifyChanged();
    }
}
