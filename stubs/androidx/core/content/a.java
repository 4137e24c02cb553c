// Stand-in name: ContextCompat.checkSelfPermission under a shortened name.
package androidx.core.content;

import android.content.Context;

public final class a {
    private a() {}

    public static int a(Context context, String permission) { return ContextCompat.checkSelfPermission(context, permission); }
}
