package uiutil.toast.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for the warnings screen.
 */
public final class ToastHelper {
    private ToastHelper() {}

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
