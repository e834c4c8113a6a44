/*
 * Shows the chat history in a swipeable list and keeps it in sync with the hosting activity. The
 * host pushes fresh chats through onChatsUpdated, which prepares them, replaces the adapter's
 * items and re-sorts them. Row taps arrive through ChatSwipeListener: inside SharingActivity a tap
 * selects the chat to share into, and anywhere else it opens the chat. The adapter is built in
 * onCreate and attached in onCreateView, and its delete callback removes a chat both from the
 * activity and through ChatManager.
 */
package com.ui.activities.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chat.ChatManager;
import com.chat.history.ChatHistoryView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.framework.core.logging.Log;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.Collections;

public final class ChatHistoryFragment extends Fragment implements ChatHistoryActivity.ChatListCallback {
    boolean isSharing;
    private SwipeListView listView;
    private ChatHistoryAdapter adapter;
    private ChatHistoryAdapter.OnItemDeleteListener itemListener = chatView -> ChatHistoryFragment.this.deleteItem(chatView);

    private void deleteItem(ChatHistoryView chat) {
        // Assumes the host is ChatHistoryActivity, since the cast fails under any other activity.
        // The chat leaves the activity's list before ChatManager deletes it, and then the
        // activity's own back handling runs.
        ChatHistoryActivity act = (ChatHistoryActivity) getActivity();
        act.allChats.remove(chat);
        ChatManager.deleteChat(chat.chatId);
        act.superBackPressed();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.direct_content_chat_history_fragment, container, false);
        // Set once here and read later by ChatSwipeListener to choose between selecting and
        // opening a chat.
        isSharing = getActivity() instanceof SharingActivity;
        boolean isChannel = (getArguments() != null) && getArguments().getBoolean("extra_is_chat_channels", false);

        listView = (SwipeListView) view.findViewById(R.id.chat_listview);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);

        listView.setEmptyView(emptyView);
        listView.setSingleChoise(true);

        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.direct_swipe_button_width);
        // Front-view offset when a row swipes open: screen width minus two button widths minus a
        // 32 px margin, e.g. 1080 - 2 × 150 - 32 = 748.
        float offset = getResources().getDisplayMetrics().widthPixels - buttonWidth * 2.0F - 32f;
        listView.setOffsetLeft(offset);

        listView.setSwipeListViewListener(new ChatSwipeListener());

        // Sharing and channel lists change both swipe actions and turn off long-press opening.
        if (isSharing || isChannel) {
            listView.setSwipeActionLeft(2);
            listView.setSwipeActionRight(2);
            listView.setSwipeOpenOnLongPress(false);
        }
        // The adapter already exists here because onCreate runs before onCreateView.
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChatHistoryAdapter(itemListener, getActivity());
    }

    @Override
    public final void onChatsUpdated(ArrayList<ChatHistoryView> localChats) {
        // Updates that arrive before onCreate has built the adapter are dropped.
        ChatHistoryAdapter adapter = this.adapter;
        if (adapter != null) {
            Log.getInstance().error("ChatHistoryAdapter", "ChatHistoryAdapter -> addItems");
            ChatManager.prepareChats(localChats);
            adapter.items.clear();
            adapter.items.addAll(localChats);
            Collections.sort(adapter.items, adapter.comparator);
            adapter.notifyDataSetChanged();
        }
    }

    final class ChatSwipeListener extends BaseSwipeListViewListener {
        private ChatSwipeListener() {
        }

        @Override
        public final void onClickFrontView(int position) {
            super.onClickFrontView(position);

            if (isSharing) {
                SharingActivity activity = (SharingActivity) getActivity();
                // Records the chosen chat on the sharing activity, shows its send action, and
                // invalidates the list so the selection is redrawn.
                activity.chatId = adapter.getItemKey(position);
                activity.optionsMenu.findItem(R.id.action_send).setVisible(true);
                adapter.selectedPosition = position;
                adapter.notifyDataSetInvalidated();
            } else {
                // Swiped-open rows are closed before the chat's id, name and locked flag are
                // handed to ChattingActivity.
                listView.closeOpenedItems();
                String chatId = adapter.getItemKey(position);
                String chatName = adapter.items.get(position).chatName;
                boolean key = adapter.items.get(position).locked;
                ChattingActivity.start(getActivity(), chatId, chatName, key, false);
            }
        }
    }
}
