// Stand-in name: NotificationCompat.WearableExtender under a shortened name; hands on to the real
// extender.
package androidx.core.app;

import android.graphics.Bitmap;

public class k_2 {
    private final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

    public NotificationCompat.Builder a(NotificationCompat.Builder builder) { return extender.extend(builder); }

    public k_2 b(Bitmap background) { extender.setBackground(background); return this; }

    public k_2 c(boolean hintHideIcon) { extender.setHintHideIcon(hintHideIcon); return this; }
}
