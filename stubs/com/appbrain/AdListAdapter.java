// Stand-in for the AppBrain SDK's ad list adapter: wraps the app's adapter and adds no ads, so a
// list position is the app's own position.
package com.appbrain;

import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public class AdListAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;

    public AdListAdapter(ListAdapter adapter) { this.adapter = adapter; }

    /** The app's position for a list position. */
    public int getItemPosition(int position) { return position; }

    @Override public ListAdapter getWrappedAdapter() { return adapter; }
    @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
    @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
    @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
    /**
     * Gives the same count as the wrapped adapter, whereas AppBrain's adapter adds rows for the
     * ads it inserts.
     */
    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return adapter.getView(position, convertView, parent); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
    @Override public boolean isEmpty() { return adapter.isEmpty(); }
}
