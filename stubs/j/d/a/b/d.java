// Replacement for the location library's LocationConfiguration (not served): whether to keep
// tracking after the first fix.
package j.d.a.b;

public class d {
    final boolean keepTracking;

    d(boolean keepTracking) {
        this.keepTracking = keepTracking;
    }

    public boolean keepTracking() { return keepTracking; }

    /** Builder. */
    public static class b {
        private boolean keepTracking;

        public b g(boolean keepTracking) { this.keepTracking = keepTracking; return this; }

        /** Play services settings: the platform providers serve every request here. */
        public b i(c playServicesConfiguration) { return this; }

        /** Default provider settings. */
        public b h(j.d.a.b.a.a defaultProviderConfiguration) { return this; }

        public d f() { return new d(keepTracking); }
    }
}
