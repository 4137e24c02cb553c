// Stand-in name: the code calls Timber (timber.log.Timber) under this shortened name; each
// member hands on to the real library.
package p.a;

import timber.log.Timber;

public final class a {
    private a() {}

    public static void a(String message, Object... args) { Timber.d(message, args); }

    public static void b(String message, Object... args) { Timber.e(message, args); }

    public static void c(Throwable t) { Timber.e(t); }

    public static void d(Throwable t, String message, Object... args) { Timber.e(t, message, args); }

    public static void e(String message, Object... args) { Timber.i(message, args); }

    public static void g(Timber.Tree tree) { Timber.plant(tree); }

    public static int h() { return Timber.treeCount(); }

    public static void i(String message, Object... args) { Timber.w(message, args); }

    public static void j(Throwable t) { Timber.w(t); }

    public static void k(Throwable t, String message, Object... args) { Timber.w(t, message, args); }
}
