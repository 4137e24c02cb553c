// Stand-in name: TaskStackBuilder under a shortened name; hands on to the real one.
package androidx.core.app;

import android.content.Context;
import android.content.Intent;

public class r {
    private final TaskStackBuilder stack;

    private r(TaskStackBuilder stack) { this.stack = stack; }

    public static r e(Context context) { return new r(TaskStackBuilder.create(context)); }

    public r c(Intent intent) { stack.addNextIntent(intent); return this; }

    public void g() { stack.startActivities(); }
}
