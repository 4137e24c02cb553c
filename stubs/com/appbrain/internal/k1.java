// Stand-in for the AppBrain SDK's alternative list-ad wrapper.
package com.appbrain.internal;

public final class k1 {
    private k1() {}

    public static l0 b() { return new l0(); }
}
