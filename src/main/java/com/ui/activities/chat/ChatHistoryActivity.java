package com.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chat.ChatManager;
import com.chat.history.ChatHistoryView;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatListHolder;
import com.chat.wrapper.ChatMetaHolder;
import com.chat.wrapper.ChatSelection;
import com.framework.core.SwnDirect;
import com.framework.core.logging.Log;
import com.framework.ui.UiModule;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.google.android.material.tabs.TabLayout;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows chat history split into a chats tab and a channels tab, with favorites, read and unread
 * filters. New messages and channel changes trigger a full history reload, and its result replaces
 * both lists.
 */
public class ChatHistoryActivity extends MenuActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    ArrayList<ChatHistoryView> allChats;
    protected io.reactivex.disposables.CompositeDisposable compositeDisposable;

    @Override
    public final void onLockChanged(boolean b) {
        super.onLockChanged(b);
        // The history screen counts as active only while it is unlocked.
        UiModule.getInstance().core.resumed = !b;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        final int id = button.getId();
        if (id == R.id.cb_add_chat) {
            Intent localIntent = new Intent(this, NewChatActivity.class);
            // Passes the unfiltered chats list, without channels. ChatHistoryView must be
            // Parcelable to go into this extra.
            localIntent.putParcelableArrayListExtra(
                    "extra_exist_chats",
                    chats
            );
            startActivity(localIntent);

        } else if (id == R.id.cb_favorites) {
            // Favorites, read and unread exclude each other, so checking one unchecks the other
            // two. Each setChecked(false) that changes a box re-enters this listener with b false,
            // so applyFilters runs once per cleared box and once more below.
            if (b) {
                readCheckBox.setChecked(false);
                unreadCheckBox.setChecked(false);
            }

            applyFilters();

        } else if (id == R.id.cb_read) {
            if (b) {
                favoritesCheckBox.setChecked(false);
                unreadCheckBox.setChecked(false);
            }

            applyFilters();

        } else if (id == R.id.cb_unread) {
            if (b) {
                favoritesCheckBox.setChecked(false);
                readCheckBox.setChecked(false);
            }

            applyFilters();

        } else if (id == R.id.cb_delete) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.direct_delete_all_chats)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        // Confirming deletes every chat in the chats list; channels are kept.
                        ChatHistoryActivity.this.onTokenExpiredConfirmed(dialogInterface, i);
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Add and delete belong only to the first page, and only when chats can be created. The
        // weight sum is 5 with both buttons shown and 3 without.
        if ((position == 0) && (this.canCreateChats)) {
            findViewById(R.id.cb_add_chat).setVisibility(View.VISIBLE);
            findViewById(R.id.cb_delete).setVisibility(View.VISIBLE);
            this.filtersLayout.setWeightSum(5);
        } else {
            findViewById(R.id.cb_add_chat).setVisibility(View.GONE);
            findViewById(R.id.cb_delete).setVisibility(View.GONE);
            this.filtersLayout.setWeightSum(3);
        }
        this.filtersLayout.invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    CheckBox favoritesCheckBox;
    CheckBox readCheckBox;
    CheckBox unreadCheckBox;

    private CheckBox deleteCheckBox;

    private LinearLayout filtersLayout;

    public ChatHistoryActivity() {
        this.allChats = new ArrayList();
        this.chats = new ArrayList();
        this.channels = new ArrayList();
        // Defaults to true; it also gates the history load in onResume and the buttons in
        // onPageSelected.
        this.canCreateChats = true;
    }

    private ArrayList<ChatHistoryView> chats;
    ChatHistoryActivity.ChatListCallback chatsCallback;
    private ArrayList<ChatHistoryView> channels;
    ChatHistoryActivity.ChatListCallback channelsCallback;

    protected boolean canCreateChats;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig("ChatHistoryActivity", MenuItemType.CHAT, R.layout.direct_activity_chat_history);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.direct_chat_history);
        this.filtersLayout = (LinearLayout) findViewById(R.id.bottom_filters);
        this.favoritesCheckBox = (CheckBox) findViewById(R.id.cb_favorites);
        this.readCheckBox = (CheckBox) findViewById(R.id.cb_read);
        this.unreadCheckBox = (CheckBox) findViewById(R.id.cb_unread);
        this.deleteCheckBox = (CheckBox) findViewById(R.id.cb_delete);
        ((CheckBox) findViewById(R.id.cb_add_chat)).setOnCheckedChangeListener(this);
        this.favoritesCheckBox.setOnCheckedChangeListener(this);
        this.readCheckBox.setOnCheckedChangeListener(this);
        this.unreadCheckBox.setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.cb_delete)).setOnCheckedChangeListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        ChatPagerAdapter localChatPagerAdapter = new ChatPagerAdapter(this);
        this.viewPager.setAdapter(localChatPagerAdapter);
        this.viewPager.addOnPageChangeListener(this);
        final ViewPager pager = this.viewPager;
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            private void setTabTextColor(TabLayout.Tab tab, int colorRes) {
                ((TextView) tab.getCustomView().findViewById(R.id.chat_history_tab_title))
                        .setTextColor(getResources().getColor(colorRes));
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                setTabTextColor(tab, R.color.direct_chat_history_selected_tab_text_color);
                pager.setCurrentItem(tab.getPosition());
                // switching tabs clears all filters
                ChatHistoryActivity.this.favoritesCheckBox.setChecked(false);
                ChatHistoryActivity.this.readCheckBox.setChecked(false);
                ChatHistoryActivity.this.unreadCheckBox.setChecked(false);
                ChatHistoryActivity.this.applyFilters();
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
                setTabTextColor(tab, R.color.direct_chat_history_unselected_tab_text_color);
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Adds one tab per ChatTab in declaration order. Tabs are looked up by ordinal here and in
        // updateTabBadge, which holds only while the layout starts with no tabs.
        ChatTab[] tabs = ChatTab.values();
        int count = tabs.length;
        int i = 0;
        for (; i < count; i += 1) {
            ChatTab tab = tabs[i];
            TabLayout layout = this.tabLayout;
            layout.addTab(layout.newTab().setCustomView(R.layout.direct_chat_history_tab));
            TextView title = ((TextView) this.tabLayout.getTabAt(tab.ordinal()).getCustomView().findViewById(R.id.chat_history_tab_title));
            title.setText(tab.titleRes);
        }
        // Holds the subscriptions made in subscribeEvents.
        this.compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onResume() {
        // Set before super.onResume and cleared in onPause, so the flag covers the resumed period;
        // onLockChanged also changes it.
        UiModule.getInstance().core.resumed = true;
        super.onResume();
        // Subscribing before the load request puts the listener in place for the ChatListHolder
        // reply.
        subscribeEvents();
        if (this.canCreateChats) {
            ChatManager.loadChatsHistory();
        }
    }

    @Override
    public void onPause() {
        UiModule.getInstance().core.resumed = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // "key_pos" must match the key read in onRestoreInstanceState.
        outState.putInt("key_pos", this.tabLayout.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the first tab when nothing was saved.
        int pos = savedInstanceState.getInt("key_pos", 0);
        this.tabLayout.getTabAt(pos).select();
    }

    /**
     * Sums only positive newMessageCount values. For example, counts 3, 0, -1 and 2 give 5. The
     * badge is hidden at 0, but its text is still set.
     */
    private void updateTabBadge(ChatTab tab, ArrayList<ChatHistoryView> chatList) {
        int i = 0;
        Iterator<ChatHistoryView> iterator = chatList.iterator();
        for (; iterator.hasNext(); ) {
            ChatHistoryView chat = iterator.next();
            if (chat.newMessageCount > 0) {
                i += chat.newMessageCount;
            }
        }
        TextView badge = (TextView) this.tabLayout.getTabAt(tab.ordinal()).getCustomView().findViewById(R.id.chat_history_tab_badge);
        badge.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(i));
    }

    protected void onHistoryReceived(ChatListHolder chatListHolder) {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> onHistoryReceived");
        // Copies the holder's list, so later changes to that list do not alter allChats.
        this.allChats = new ArrayList(chatListHolder.chats);
        superBackPressed();
    }

    /**
     * Rebuilds chats and channels from allChats, then pushes them unfiltered to both callbacks and
     * refreshes both badges. Both callbacks must be assigned before the first history event
     * arrives, or this throws NullPointerException.
     */
    final void superBackPressed() {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> updateChats");
        splitChats();
        // Delete stays disabled while there are no chats to delete.
        this.deleteCheckBox.setEnabled(!this.chats.isEmpty());
        this.chatsCallback.onChatsUpdated(this.chats);
        this.channelsCallback.onChatsUpdated(this.channels);
        updateTabBadge(ChatTab.TAB_CHATS, this.chats);
        updateTabBadge(ChatTab.TAB_CHANNELS, this.channels);
    }

    private void onMessageReceived(ChatMetaHolder chatMetaHolder) {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> onMessageReceived");
        // Any new message triggers a full reload, and the result comes back through the
        // ChatListHolder subscription.
        ChatManager.loadChatsHistory();
    }

    private void onChatChannelModified(ChatSelection chatSelection) {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> onChatChannelModified");
        ChatManager.loadChatsHistory();
    }

    /**
     * Always builds new lists, so a list handed earlier to a callback is not changed by later
     * splits.
     */
    private void splitChats() {
        this.chats = new ArrayList();
        this.channels = new ArrayList();
        Iterator<ChatHistoryView> localIterator = this.allChats.iterator();
        for (; localIterator.hasNext(); ) {
            ChatHistoryView localChatHistoryView = localIterator.next();
            // chat type 2 marks a channel
            if (localChatHistoryView.chatType == 2) {
                this.channels.add(localChatHistoryView);
            } else {
                this.chats.add(localChatHistoryView);
            }
        }
    }

    private void onTokenExpiredConfirmed(DialogInterface dialogInterface, int i) {
        // Requests deletion of every chat by id, then empties the local list at once instead of
        // waiting for a reload. Channels are not touched.
        Iterator<ChatHistoryView> localIterator = this.chats.iterator();
        while (localIterator.hasNext()) {
            ChatHistoryView localChatHistoryView = localIterator.next();
            ChatManager.deleteChat(localChatHistoryView.chatId);
        }
        this.chats.clear();
        this.chatsCallback.onChatsUpdated(this.chats);
        updateTabBadge(ChatTab.TAB_CHATS, this.chats);
        this.deleteCheckBox.setEnabled(false);
    }

    /**
     * Filters the current chats and channels with the checkbox state. The stored lists keep every
     * entry.
     */
    final void applyFilters() {
        this.chatsCallback.onChatsUpdated(filterChats(this.chats));
        this.channelsCallback.onChatsUpdated(filterChats(this.channels));
    }

    /**
     * Returns a new list, and a null input gives an empty one. Read keeps newMessageCount <= 0 and
     * unread keeps != 0, so a negative count passes both.
     */
    private ArrayList<ChatHistoryView> filterChats(ArrayList<ChatHistoryView> arrayList) {
        boolean favoritesOnly = this.favoritesCheckBox.isChecked();
        boolean readOnly = this.readCheckBox.isChecked();
        boolean unreadOnly = this.unreadCheckBox.isChecked();
        ArrayList<ChatHistoryView> localArrayList = new ArrayList<>();
        if (arrayList == null) {
            return localArrayList;
        }
        Iterator<ChatHistoryView> localIterator = arrayList.iterator();
        while (localIterator.hasNext()) {
            ChatHistoryView localChatHistoryView = localIterator.next();
            if ((!favoritesOnly || localChatHistoryView.favorite) && (!readOnly || localChatHistoryView.newMessageCount <= 0) && (!unreadOnly || localChatHistoryView.newMessageCount != 0)) {
                localArrayList.add(localChatHistoryView);
            }
        }
        return localArrayList;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.compositeDisposable.clear();
    }

    protected void subscribeEvents() {
        final ChatHistoryActivity activity = this;
        // Three streams share one bus, each for one of ChatListHolder, ChatMetaHolder and
        // ChatSelection. Each filters by type before casting, so the cast never sees another event
        // type.
        this.compositeDisposable.add(ChatEventBus.observe().subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) (event) -> {
                    return ChatHistoryActivity.isHistoryEvent(event);
                }).map(event -> {
                    return ChatHistoryActivity.asHistoryEvent(event);
                }).doOnError((io.reactivex.functions.Consumer<Throwable>) error -> ChatHistoryActivity.logHistoryError(error))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatListHolder>) (chatListHolder) -> {
                    activity.onHistoryReceived(chatListHolder);
                }, (io.reactivex.functions.Consumer<Throwable>) error -> {
                    activity.logError(error);
                }));
        this.compositeDisposable.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) event -> isMessageEvent(event))
                .map(event -> asMessageEvent(event))
                .doOnError((io.reactivex.functions.Consumer<Throwable>) error -> logMessageError(error))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatMetaHolder>) (chatMetaHolder) -> {
                    activity.onMessageReceived(chatMetaHolder);
                }, (io.reactivex.functions.Consumer<Throwable>) error -> {
                    activity.logError(error);
                }));
        this.compositeDisposable.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) (event) -> {
                    return ChatHistoryActivity.finishOnEvent(event);
                })
                .map((event) -> {
                    return ChatHistoryActivity.dismissDialog(event);
                })
                .doOnError((io.reactivex.functions.Consumer<Throwable>) error -> {
                    onChannelError(error);
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<ChatSelection>) (chatSelection) -> {
                    activity.onChatChannelModified(chatSelection);
                }, (io.reactivex.functions.Consumer<Throwable>) error -> {
                    activity.logError(error);
                }));
        // Finishes the activity once the session reports unlocked and the app config does not
        // require a lock.
        this.compositeDisposable.add(SwnDirect.getInstance().sessionManager.eventStreamSubject.hide()
                .filter((Predicate<Boolean>) locked -> {
                    return activity.shouldFinish(locked);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) (locked) -> {
                    activity.onFinishRequested(locked);
                }, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    private static boolean isHistoryEvent(Object event)
            throws Exception {
        return event instanceof ChatListHolder;
    }

    private static ChatListHolder asHistoryEvent(Object value)
            throws Exception {
        return (ChatListHolder) value;
    }

    private static void logHistoryError(Throwable error)
            throws Exception {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> ChatHistoryEvent - error " + error.getMessage());
    }

    private static boolean isMessageEvent(Object object)
            throws Exception {
        return object instanceof ChatMetaHolder;
    }

    private static ChatMetaHolder asMessageEvent(Object object)
            throws Exception {
        return (ChatMetaHolder) object;
    }

    private static void logMessageError(Throwable error)
            throws Exception {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> ChatMessageEvent - onError");
    }

    private static boolean finishOnEvent(Object object)
            throws Exception {
        return object instanceof ChatSelection;
    }

    private static ChatSelection dismissDialog(Object event)
            throws Exception {
        return (ChatSelection) event;
    }

    private boolean shouldFinish(Boolean locked)
            throws Exception {
        return !locked && !this.appConfig.isLockRequired();
    }

    private void logError(Throwable error) {
        Log.getInstance().error("ChatHistoryActivity", "ChatHistoryActivity -> errorHandler error = " + error.getMessage());
        error.getMessage();
    }

    private void onFinishRequested(Boolean requested)
            throws Exception {
        finish();
    }

    private static void onChannelError(Throwable value)
            throws Exception {
    }

    /**
     * Receives the list one tab should display; it is called with both filtered and unfiltered
     * lists.
     */
    interface ChatListCallback {
        void onChatsUpdated(ArrayList<ChatHistoryView> chats);
    }
}
