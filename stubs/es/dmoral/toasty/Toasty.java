// Replacement for the Toasty library (not served): every call returns a plain Toast with the
// text; the kind (error, info, warning, normal) and the icon are not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * Every method returns a plain Toast.makeText, so withIcon and icon are ignored, while Toasty
 * tints the toast by its kind and adds an icon.
 */
public final class Toasty {
    private Toasty() {}

    public static Toast error(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) { return Toast.makeText(context, message, duration); }

    public static Toast error(Context context, int messageRes) { return Toast.makeText(context, messageRes, Toast.LENGTH_SHORT); }

    public static Toast error(Context context, int messageRes, int duration) { return Toast.makeText(context, messageRes, duration); }

    public static Toast info(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    public static Toast info(Context context, CharSequence message, int duration) { return Toast.makeText(context, message, duration); }

    public static Toast normal(Context context, CharSequence message, int duration, Drawable icon, boolean withIcon) { return Toast.makeText(context, message, duration); }

    public static Toast warning(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    public static Toast warning(Context context, CharSequence message, int duration) { return Toast.makeText(context, message, duration); }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) { return Toast.makeText(context, message, duration); }
}
