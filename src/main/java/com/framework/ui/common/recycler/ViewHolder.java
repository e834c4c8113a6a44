package com.framework.ui.common.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for an item that is a single view; adapters reach the view through itemView.
 */
public class ViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public ViewHolder(V view) {
        super(view);
    }
}
