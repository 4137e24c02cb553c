// Stand-in for the AppBrain SDK's list-ad wrapper: wraps the adapter without ads.
package com.appbrain.internal;

import android.content.Context;
import android.widget.ListAdapter;

import com.appbrain.c;

public class l0 {
    public c a(Context context, ListAdapter adapter) { return new c(adapter); }
}
