// Stand-in name: a one-argument debug log the code calls under this shortened name; hands on to
// Timber.
package t6;

import timber.log.Timber;

public final class a_2 {
    private a_2() {}

    public static void a(String message) { Timber.d(message); }
}
