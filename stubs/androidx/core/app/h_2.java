// Stand-in name: NotificationCompat.BigTextStyle under a shortened name.
package androidx.core.app;

public class h_2 extends NotificationCompat.BigTextStyle {
    public h_2 c(CharSequence text) { bigText(text); return this; }
}
