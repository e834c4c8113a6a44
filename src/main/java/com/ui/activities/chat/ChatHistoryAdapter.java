package com.ui.activities.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.store.ChatStore;
import com.chat.history.ChatHistoryView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rows offer swipe delete and cancel only when the parent is a SwipeListView.
 */
final class ChatHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<ChatHistoryView> items;
    /**
     * -1 means no row is highlighted.
     */
    int selectedPosition = -1;
    private OnItemDeleteListener deleteListener;
    private String ownName = null;

    public ChatHistoryAdapter(OnItemDeleteListener deleteListener, Context context) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        // If either name part is empty, this stays null and getView looks it up again on each
        // bind.
        this.ownName = this.getOwnName();
        this.deleteListener = deleteListener;
    }

    /**
     * Favorites come first, then rows by dateUpdated, newest first.
     */
    Comparator<ChatHistoryView> sortOrder = (lhs, rhs) -> {
        int result = Boolean.compare(rhs.favorite, lhs.favorite);
        if (result != 0) {
            return result;
        }

        if (rhs.dateUpdated == lhs.dateUpdated) {
            return 0;
        }
        if (rhs.dateUpdated >= lhs.dateUpdated) {
            return 1;
        } else {
            return -1;
        }
    };

    /**
     * The name ChatHistoryFragment sorts with.
     */
    final Comparator<ChatHistoryView> comparator = sortOrder;

    /**
     * Cached after the first non-null result. Null whenever the first or last name is empty.
     */
    private String getOwnName() {
        if (this.ownName != null) {
            return this.ownName;
        }

        ConfigRepository cfg = SwnDirect.getInstance().sessionManager;
        if (!TextUtils.isEmpty(cfg.getFirstName()) && !TextUtils.isEmpty(cfg.getLastName())) {
            this.ownName = String.format(Locale.US, "%s %s", cfg.getFirstName(), cfg.getLastName());
        } else {
            this.ownName = null;
        }

        return this.ownName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int i) {
        // All ids are 0. Rows are identified by getItemKey, which returns chatId.
        return 0;
    }

    String getItemKey(int i) {
        return items.get(i).chatId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        HistoryRowHolder holder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.direct_chat_history_row, null);

            holder = new HistoryRowHolder();
            holder.frontView = rowView.findViewById(R.id.front);
            holder.nameText = rowView.findViewById(R.id.tv_chat_name);
            holder.deleteButton = rowView.findViewById(R.id.row_b_action_delete);
            holder.cancelButton = rowView.findViewById(R.id.row_b_action_cancel);
            holder.badgeText = rowView.findViewById(R.id.chat_history_row_badge);
            holder.favoriteToggle = rowView.findViewById(R.id.tb_favorite);
            rowView.setTag(holder);
        } else {
            holder = (HistoryRowHolder) rowView.getTag();
        }

        ChatHistoryView item = items.get(position);

        // For chatType 1 the own name is stripped from the chat name. Example: "A B, C D" with own
        // name "A B" becomes ", C D", then "  C D", then "C D".
        if (item.chatType == 1 && !TextUtils.isEmpty(this.getOwnName())) {
            holder.nameText.setText(item.chatName.replaceFirst(this.ownName, "").replace(",", " ").trim());
        } else {
            holder.nameText.setText(item.chatName);
        }

        // A count of 0 or less hides the badge and clears its text.
        boolean isUnread = item.newMessageCount > 0;
        holder.badgeText.setVisibility(isUnread ? View.VISIBLE : View.GONE);
        holder.badgeText.setText(isUnread ? String.valueOf(item.newMessageCount) : "");

        holder.deleteButton.setTag(position);

        // The handlers cast parent to SwipeListView, so they are wired only under one.
        if (parent instanceof SwipeListView) {
            holder.deleteButton.setOnClickListener(v -> this.onDeleteClicked(parent, holder, v));
            holder.cancelButton.setOnClickListener(v -> ChatHistoryAdapter.closeSwipeRow(parent, v));
        }

        if (this.selectedPosition == position) {
            holder.frontView.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.direct_colorPrimaryLight));
        } else {
            holder.frontView.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.direct_white));
        }

        holder.favoriteToggle.setChecked(item.favorite);
        holder.favoriteToggle.setTag(position);
        holder.favoriteToggle.setOnClickListener(v -> this.onFavoriteToggled(v));

        return rowView;
    }

    private void onDeleteClicked(ViewGroup parent, HistoryRowHolder holder, View v) {
        int pos = (int) v.getTag();
        // A stale position past the current size shows no dialog. The invalidate below runs either
        // way.
        if (pos < this.items.size()) {
            new androidx.appcompat.app.AlertDialog.Builder(v.getContext())
                    .setTitle(R.string.direct_delete_chat)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> this.deleteItem(pos, parent, dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> ChatHistoryAdapter.cancelDelete(holder, dialog, which))
                    .show();
        }
        notifyDataSetInvalidated();
    }

    private void deleteItem(int pos, ViewGroup parent, DialogInterface dialog, int which) {
        ChatHistoryView item = items.get(pos);

        SwipeListView listView = (SwipeListView) parent;
        // briefly shorten the animation so the row closes almost instantly, then restore it
        listView.setAnimationTime(1);
        listView.closeOpenedItems();
        listView.setAnimationTime(inflater.getContext().getResources().getInteger(R.integer.direct_swipe_animation_duration));
        // The item is not removed from items here; that is left to the listener.
        if (this.deleteListener != null) {
            this.deleteListener.onItemDeleteClicked(item);
        }
    }

    private static void cancelDelete(HistoryRowHolder holder, DialogInterface d, int which) {
        // just perform the cancel button press to close the swipe out
        holder.cancelButton.performClick();
    }

    private static void closeSwipeRow(ViewGroup parent, View v) {
        SwipeListView listView = (SwipeListView) parent;
        listView.closeOpenedItems();
    }


    private void onFavoriteToggled(View v) {
        int pos = (int) v.getTag();
        ChatHistoryView item = items.get(pos);
        item.favorite = !item.favorite;
        // The change is persisted before re-sorting. The row may then move, and its position tags
        // refresh on rebind.
        ChatStore.setFavorite(item.chatId, item.favorite);
        Collections.sort(items, sortOrder);
        notifyDataSetChanged();
    }


    public interface OnItemDeleteListener {
        void onItemDeleteClicked(ChatHistoryView item);
    }

    static final class HistoryRowHolder {
        View frontView;
        TextView nameText;
        TextView badgeText;
        Button deleteButton;
        Button cancelButton;
        ToggleButton favoriteToggle;
    }
}
