/*
 * Backs the message boards RecyclerView with a mixed list of channel headers and contacts.
 * getItemViewType maps headers to 0 and contacts to 1, and onCreateViewHolder builds a HeaderView
 * or an ItemView for that code. onBindViewHolder then fills the row's title. Contact clicks are
 * posted to clickEvents wrapped in OneShotData, while the activity fills items and calls
 * notifyDataSetChanged.
 */
package com.framework.ui.message_boards.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.framework.ui.OneShotData;
import com.framework.ui.common.recycler.ViewHolder;
import com.framework.ui.message_boards.labels.ChannelLabels;
import com.framework.ui.message_boards.model.ChannelHeaderItem;
import com.framework.ui.message_boards.model.ContactItem;
import com.framework.ui.message_boards.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public final class MessageBoardsAdapter extends RecyclerView.Adapter {
    final MutableLiveData<OneShotData<ContactItem>> clickEvents = new MutableLiveData<>();
    final List<ListItem> items = new ArrayList<>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        ListItem item = items.get(position);
        if (item instanceof ChannelHeaderItem) {
            ChannelHeaderItem header = (ChannelHeaderItem) item;
            HeaderView itemView = (HeaderView) viewHolder.itemView;
            // The label id comes from ChannelLabels and is resolved through the context the
            // HeaderView was created with.
            itemView.titleView.setText(itemView.labels.context.getString(ChannelLabels.channelLabelIds.get(header.channel)));
            // Header rows take no clicks.
            itemView.setOnClickListener(null);
        } else if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            ItemView itemView = (ItemView) viewHolder.itemView;
            itemView.titleView.setText(contactItem.contact.name);
            // The listener captures this binding's item, so a recycled view reports the contact it
            // was last bound to.
            itemView.setOnClickListener(v -> MessageBoardsAdapter.this.onItemClicked(contactItem, v));
        } else {
            // Any other ListItem type is rejected here, as it is in getItemViewType.
            throw new RuntimeException("Unknown item " + item);
        }
    }

    private void onItemClicked(ContactItem contactItem, View v) {
        clickEvents.setValue(OneShotData.of(contactItem));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        ListItem item = items.get(position);
        // These codes must match the cases in onCreateViewHolder, or view creation throws for an
        // unknown viewType.
        if (item instanceof ChannelHeaderItem) {
            return 0;
        } else if (item instanceof ContactItem) {
            return 1;
        } else {
            throw new RuntimeException("Unknown type " + item);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;

        switch (viewType) {
            case 0:
                view = new HeaderView(context);
                break;

            case 1:
                view = new ItemView(context);
                break;

            default:
                throw new RuntimeException("Unknown viewType " + viewType);
        }

        // Rows span the list's width and take the height of their content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(view);
    }
}
