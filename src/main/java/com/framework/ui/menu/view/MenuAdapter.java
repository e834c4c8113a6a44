/*
 * RecyclerView adapter for the drawer's entries: items with a count are shown as chat rows with a
 * badge, and all others as plain menu rows. Each click publishes the item's type on a subject that
 * MenuFragment subscribes to. The fragment also replaces the item list directly and must then
 * notify the adapter.
 */
package com.framework.ui.menu.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.framework.ui.common.recycler.ViewHolder;
import com.framework.ui.menu.model.CountMenuItem;
import com.framework.ui.menu.model.MenuItem2;
import com.framework.ui.menu.model.MenuItemType;

import java.util.ArrayList;
import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter {

    /**
     * A publish subject delivers each click only to the subscribers present at the time of that
     * click.
     */
    final rx.subjects.PublishSubject<MenuItemType> clickSubject;

    List<MenuItem2> items;

    public MenuAdapter() {
        clickSubject = rx.subjects.PublishSubject.create();
        items = new ArrayList<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces 1 for a CountMenuItem and 0 for everything else, and any other
        // value throws.
        switch (viewType) {
            case 0:
                MenuItemView menuItemView = new MenuItemView(parent.getContext());
                return new ViewHolder<>(applyItemLayoutParams(menuItemView));

            case 1:
                ChatMenuItemView chatMenuItemView = new ChatMenuItemView(parent.getContext());
                return new ViewHolder<>(applyItemLayoutParams(chatMenuItemView));
        }
        throw new RuntimeException("Unknown viewType " + viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = ((ViewHolder) holder).itemView;
        MenuItem2 item = items.get(position);
        if(view instanceof ChatMenuItemView)
            ((ChatMenuItemView) view).setChatMenuItem((CountMenuItem) item);
        else if(view instanceof MenuItemView)
            ((MenuItemView) view).setMenuItem(item);
        else
            throw new RuntimeException("Unknown view " + view.getClass().getSimpleName());
        // The listener is replaced on every bind, so a recycled view reports the item it now
        // shows.
        view.setOnClickListener(v -> onItemClicked(item, v));
    }

    @Override
    public final int getItemViewType(int position) {
        MenuItem2 item = items.get(position);
        return item instanceof CountMenuItem ? 1 : 0;
    }

    private void onItemClicked(MenuItem2 item, View view) {
        clickSubject.onNext(item.type);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private static View applyItemLayoutParams(View view) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row takes the full width and the
        // height of its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return view;
    }

}
