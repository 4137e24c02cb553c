package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the personal weather station screen.
 */
public final class Toaster {
    private Toaster() {}

    public static Toast createToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast createErrorToast(Context context, String text) {
        return k.a.a.b.b(context, text);
    }
}
