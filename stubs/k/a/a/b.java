// Replacement for the Toasty library (not served): every call returns a plain Toast with the
// text; the kind (error, info, warning, normal) and the icon are not drawn.
package k.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public final class b {
    private b() {}

    /** Error toast. */
    public static Toast b(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    /** Error toast with duration. */
    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) { return Toast.makeText(context, message, duration); }

    /** Warning toast from a string resource. */
    public static Toast d(Context context, int messageRes) { return Toast.makeText(context, messageRes, Toast.LENGTH_SHORT); }

    /** Error toast from a string resource. */
    public static Toast e(Context context, int messageRes, int duration) { return Toast.makeText(context, messageRes, duration); }

    /** Info toast. */
    public static Toast f(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    /** Info toast with duration. */
    public static Toast g(Context context, CharSequence message, int duration) { return Toast.makeText(context, message, duration); }

    /** Normal toast with an icon. */
    public static Toast i(Context context, CharSequence message, int duration, Drawable icon, boolean withIcon) { return Toast.makeText(context, message, duration); }

    /** Warning toast. */
    public static Toast j(Context context, CharSequence message) { return Toast.makeText(context, message, Toast.LENGTH_SHORT); }

    /** Warning toast with duration. */
    public static Toast k(Context context, CharSequence message, int duration) { return Toast.makeText(context, message, duration); }

    /** Warning toast with duration and icon flag. */
    public static Toast l(Context context, CharSequence message, int duration, boolean withIcon) { return Toast.makeText(context, message, duration); }
}
