/*
 * Toggles between this list and a separate empty view by the attached adapter's item count: zero
 * items shows the empty view and hides the list with GONE, otherwise the reverse. setAdapter moves
 * one observer from the old adapter to the new one and checks at once. After that, full changes,
 * inserts and removals re-check.
 */
package com.framework.ui.common.recycler_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewRecyclerView extends RecyclerView {

        /**
         * Null until setEmptyView is called; until then, and while no adapter is set, the check
         * leaves both visibilities alone.
         */
        private View emptyView;

        private RecyclerView.Adapter observedAdapter;

        private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                RecyclerView.Adapter<?> adapter = getAdapter();
                if ((adapter != null) && (emptyView != null)) {
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };

        public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {
            // Unregistering first keeps an old adapter's updates from toggling this view.
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(this.adapterObserver);
            }
            super.setAdapter(adapter);
            if (adapter != null) {
                adapter.registerAdapterDataObserver(this.adapterObserver);
            }
            observedAdapter = adapter;

            // Immediate check, so a new adapter with no items shows the empty view without waiting
            // for a change event.
            adapterObserver.onChanged();
        }

        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }
    }
