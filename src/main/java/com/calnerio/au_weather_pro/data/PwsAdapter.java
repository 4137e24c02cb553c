/*
 * Declares a RecyclerView adapter for Pws rows, with a nested view holder and two listener
 * interfaces, onItemClickListener and onLongItemClickListener, neither of which declares any
 * methods.
 */
package com.calnerio.au_weather_pro.data;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PwsAdapter extends RecyclerView.Adapter<PwsAdapter.PwsViewHolder> {


    public interface onItemClickListener {
    }
    public interface onLongItemClickListener {
    }

    @Override
    public PwsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public void onBindViewHolder(PwsViewHolder holder, int position) {
        throw null;
    }

    @Override
    public int getItemCount() {
        throw null;
    }


    /**
     * An inner, non-static class, so each holder keeps a reference to its enclosing adapter.
     */
    class PwsViewHolder extends RecyclerView.ViewHolder {

        protected PwsViewHolder() {
            super(null);
        }


    }
}
