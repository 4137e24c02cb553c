// Replacement for the location library's ready-made configurations (not served).
package j.b.a.d;

import j.d.a.b.d;

public final class a {
    private a() {}

    /** One fix, no tracking; the texts explain why location is asked for. */
    public static d d(String rationaleMessage, String gpsMessage) { return new d.b().g(false).f(); }
}
