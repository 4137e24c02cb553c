// Stand-in name: Kotlin's Intrinsics.stringPlus under a shortened name; hands on to the Kotlin
// standard library.
package j.a.c.a;

import kotlin.jvm.internal.Intrinsics;

public final class a {
    private a() {}

    public static String i(String first, Object second) { return Intrinsics.stringPlus(first, second); }
}
