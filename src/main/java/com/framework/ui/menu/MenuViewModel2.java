/*
 * Keeps the side-menu item list in a BehaviorSubject. It rewrites each item's count, enabled and
 * visible flags whenever one of five sources changes: the session's event-stream subject, the
 * alert badge, the chat badge, chat events on the event bus and the message-board flag. Each
 * source stores its value in a field where it carries one, then calls refreshItems, which mutates
 * the items in place and re-emits the same list. Updates start only after the observe methods are
 * called; until the first refresh every item is enabled and visible with zero counts. Only the
 * chat-event subscription is held in disposables.
 */
package com.framework.ui.menu;

import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.EmptyHolder;
import com.framework.core.function.Consumer;
import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.session.ConfigRepository;
import com.framework.ui.BadgeManager;
import com.framework.ui.menu.model.CountMenuItem;
import com.framework.ui.menu.model.MenuItem2;
import com.framework.ui.menu.model.MenuItemType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.List;

public final class MenuViewModel2 {

    /**
     * Seeded with eight items in a fixed order; the ALERT_CENTER and CHAT entries must stay
     * CountMenuItem instances because refreshItems casts them to set their count.
     */
    public final BehaviorSubject<List<MenuItem2>> items;

    private final BadgeManager badgeManager;
    private final ConfigRepository session;
    private final MessageBoardMapper messageBoardMapper;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Last badge values are kept so every refresh can reapply all of them, not just the one that
     * changed.
     */
    private int alertCount = 0;
    private int chatCount = 0;
    /**
     * Set from hasMessageBoards, not from the session; when true it shows and enables CALL_MENU,
     * and it starts false.
     */
    private boolean locked = false;

    public MenuViewModel2(BadgeManager badgeManager,
                          ConfigRepository session,
                          MessageBoardMapper messageBoardMapper) {
        this.badgeManager = badgeManager;
        this.session = session;
        this.messageBoardMapper = messageBoardMapper;

        items = BehaviorSubject.createDefault(Arrays.asList(new CountMenuItem(MenuItemType.ALERT_CENTER, true, true, alertCount),
                new CountMenuItem(MenuItemType.CHAT, true, true, chatCount),
                new MenuItem2(MenuItemType.LOCKBOX, true, true),
                new MenuItem2(MenuItemType.CALL_MENU, true, true),
                new MenuItem2(MenuItemType.SETTINGS, true, true),
                new MenuItem2(MenuItemType.CHANGE_PASSWORD, true, true),
                new MenuItem2(MenuItemType.HELP, true, true),
                new MenuItem2(MenuItemType.ABOUT, true, true)
        ));
    }

    /**
     * The emitted Boolean is ignored; any emission triggers a full refresh, which reads
     * isEventStream and isPasswordRequired from the session. An error goes to the empty consumer
     * and ends the subscription.
     */
    public final void observeSession() {
        MenuViewModel2 viewModel = this;
        session.eventStreamSubject
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) locked -> viewModel.onSessionChanged(locked),
                        Functions.emptyConsumer());

    }

    private void onSessionChanged(Boolean locked) throws Exception {
        refreshItems();
    }

    public final void observeCounts() {
        MenuViewModel2 viewModel = this;

        badgeManager.alertBadges.observeForever(integer -> viewModel.onAlertCountChanged(integer));
        badgeManager.chatBadges.observeForever(integer -> viewModel.onChatCountChanged(integer));
    }

    private void onAlertCountChanged(Integer count) {
        alertCount = count;
        refreshItems();
    }

    private void onChatCountChanged(Integer count) {
        // A null badge value becomes 0, so a cleared chat badge shows a count of 0.
        chatCount = count == null ? 0 : count;
        refreshItems();
    }

    public final void observeChatEvents() {
        MenuViewModel2 viewModel = this;

        // Filtering runs on the computation scheduler and lets only EmptyHolder events through.
        // Retry with alwaysTrue resubscribes after any upstream error, so the stream keeps
        // running, and the refresh itself runs on the main thread.
        disposables.add(ChatEventBus.observe()
                .subscribeOn(Schedulers.computation())
                .filter((Predicate<Object>) o -> {
                    return isChatEvent(o);
                })
                .retry(Functions.alwaysTrue())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) o -> viewModel.onChatEvent(o),
                        Functions.emptyConsumer()));
    }

    private static boolean isChatEvent(Object o) throws Exception {
        return o instanceof EmptyHolder;
    }

    private void onChatEvent(Object o) throws Exception {
        refreshItems();
    }

    public final void observeLocked() {
        MenuViewModel2 viewModel = this;
        messageBoardMapper.repository
                .hasMessageBoards()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) locked -> viewModel.onLockChanged(locked),
                        Functions.emptyConsumer());
    }

    private void onLockChanged(Boolean locked) throws Exception {
        this.locked = locked;
        refreshItems();
    }

    /**
     * The names MenuProvider and MenuActivity call: init observes the chat events, observeBadges
     * the alert and chat counts, observeSettings the message boards flag, refresh redraws.
     */
    public final void init() {
        observeChatEvents();
    }

    public final void observeBadges() {
        observeCounts();
    }

    public final void observeSettings() {
        observeLocked();
    }

    public final void refresh() {
        refreshItems();
    }

    public final void refreshItems() {
        // Mutates the current list's items rather than building a new list, then pushes that same
        // instance so subscribers see the new state. Example: alertCount 3, a null chat badge
        // mapped to 0, locked false and isEventStream true give ALERT_CENTER count 3, CHAT visible
        // with count 0, and CALL_MENU hidden and disabled.
        List<MenuItem2> itemList = items.getValue();
        MenuViewModel2 viewModel = this;

        // Items of other types (LOCKBOX, SETTINGS, HELP, ABOUT) keep the enabled and visible state
        // they were created with.
        forItemsOfType(itemList, MenuItemType.ALERT_CENTER, item -> viewModel.applyAlertCount(item));
        forItemsOfType(itemList, MenuItemType.CHANGE_PASSWORD, item -> viewModel.applySettingsState(item));
        forItemsOfType(itemList, MenuItemType.CALL_MENU, item -> viewModel.applyLockState(item));
        forItemsOfType(itemList, MenuItemType.CHAT, item -> viewModel.applyChatState(item));

        items.onNext(itemList);
    }

    // Runs the consumer on every item of the given type.
    private static void forItemsOfType(List<MenuItem2> list, MenuItemType itemType, Consumer<MenuItem2> consumer) {
        for (MenuItem2 item : list) {
            if (item.type.equals(itemType)) {
                consumer.execute(item);
            }
        }
    }

    /**
     * Called only for ALERT_CENTER items, which the seeded list creates as CountMenuItem, so the
     * cast holds.
     */
    private void applyAlertCount(MenuItem2 item) {
        ((CountMenuItem) item).count = alertCount;
    }

    private void applySettingsState(MenuItem2 item) {
        // Change password stays visible but is disabled when the session does not require a
        // password.
        item.enabled = session.isPasswordRequired();
    }

    private void applyLockState(MenuItem2 item) {
        item.enabled = locked;
        item.visible = locked;
    }

    /**
     * Chat is hidden entirely when the session has no event stream; the count is still written so
     * it is current when the item reappears.
     */
    private void applyChatState(MenuItem2 item) {
        boolean enabled = session.isEventStream();
        item.enabled = enabled;
        item.visible = enabled;
        ((CountMenuItem) item).count = chatCount;
    }
}
