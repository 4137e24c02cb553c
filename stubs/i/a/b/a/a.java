// Stand-in name: AppCompatResources.getDrawable under a shortened name.
package i.a.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class a {
    private a() {}

    public static Drawable b(Context context, int resId) { return AppCompatResources.getDrawable(context, resId); }
}
