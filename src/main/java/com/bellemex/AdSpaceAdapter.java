/*
 * Recycler adapter base that remembers each AdSpace view it binds and destroys them all when
 * detached from its RecyclerView.
 */
package com.bellemex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AdSpaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled during binding and emptied only by releaseAll; duplicates are skipped by addSpace.
     */
    protected ArrayList<AdSpace> spaces = new ArrayList<>();

    private void addSpace(View view) {
        AdSpace space = (AdSpace) view;
        if (!spaces.contains(space)) spaces.add(space);
    }

    /**
     * Looks only one level deep, so AdSpace views nested inside a child group are not collected.
     */
    private void collectAdSpaces(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof AdSpace)
                addSpace(view);
        }
    }

    private void releaseAll() {
        for (AdSpace space : spaces) {
            space.destroy();
        }
        spaces.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof AdSpace) {
            addSpace(holder.itemView);
        } else if (holder.itemView instanceof ViewGroup) {
            collectAdSpaces((ViewGroup) holder.itemView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        releaseAll();
    }
}
