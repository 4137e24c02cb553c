// Stand-in name: NotificationCompat.Builder under a shortened name; each member hands on to the
// real builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class i_2 extends NotificationCompat.Builder {
    public i_2(Context context, String channelId) { super(context, channelId); }

    public Notification a() { return build(); }

    public i_2 f(PendingIntent intent) { setContentIntent(intent); return this; }

    public i_2 g(CharSequence text) { setContentText(text); return this; }

    public i_2 h(CharSequence title) { setContentTitle(title); return this; }

    public i_2 k(String groupKey) { setGroup(groupKey); return this; }

    public i_2 l(boolean isGroupSummary) { setGroupSummary(isGroupSummary); return this; }

    public i_2 m(Bitmap icon) { setLargeIcon(icon); return this; }

    public i_2 o(boolean ongoing) { setOngoing(ongoing); return this; }

    public i_2 p(int priority) { setPriority(priority); return this; }

    public i_2 q(int icon) { setSmallIcon(icon); return this; }

    public i_2 r(NotificationCompat.Style style) { setStyle(style); return this; }

    public i_2 s(CharSequence tickerText) { setTicker(tickerText); return this; }
}
