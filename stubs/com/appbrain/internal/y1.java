// Stand-in for the AppBrain SDK's ad configuration: i() says whether the alternative wrapper is
// used; here it never is.
package com.appbrain.internal;

public final class y1 {
    private static final y1 instance = new y1();

    public static y1 a() { return instance; }

    public boolean i() { return false; }
}
