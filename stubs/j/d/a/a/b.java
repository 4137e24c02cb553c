// Replacement for the location library's LocationManager.Builder (not served).
package j.d.a.a;

import android.app.Activity;
import android.content.Context;

import j.d.a.b.d;
import j.d.a.d.c;

public class b {
    private final Context context;
    private d configuration = j.b.a.d.a.d(null, null);
    private c listener;

    public b(Context context) { this.context = context; }

    /** The activity that hosts the request. */
    public b e(Activity activity) { return this; }

    public b g(d configuration) { this.configuration = configuration; return this; }

    public b h(c listener) { this.listener = listener; return this; }

    public a f() { return new a(context, configuration, listener); }
}
