// Replacement for the location library's Play services configuration (not served).
package j.d.a.b;

public class c {
    /** Builder. */
    public static class b {
        public b j(boolean askForSettingsApi) { return this; }

        public c k() { return new c(); }
    }
}
