// Stand-in for the AppBrain SDK's ad service: wraps a list adapter without ads.
package com.appbrain;

import android.content.Context;
import android.widget.ListAdapter;

public class AdService {
    public AdListAdapter wrapListAdapter(Context context, ListAdapter adapter) { return new AdListAdapter(adapter); }
}
