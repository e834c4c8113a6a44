/*
 * Runs direct-assets loads in the background and applies each result to local configuration and
 * the chat database. Refresh requests and relogin events merge into one stream. They are debounced
 * and must pass a single-flight gate before the source is fetched on the work scheduler. Each
 * result is persisted, then emitted on assetsSubject and logged. The gate reopens on any
 * notification, and errors are logged and the chain resubscribed, so later signals still trigger
 * loads.
 */
package com.framework.core.directassets;

import com.chat.ChatEntityMapper;
import com.chat.ChatMapper;
import com.chat.ChatRepository;
import com.chat.model.Conversation;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatSelection;
import com.framework.core.SwnDirect;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.models.Chat;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.SessionManager;
import com.framework.ui.call.CallUtils;
import com.store.ChatStore;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Notification;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirectAssetsLoader {
    private static final String TAG;
    /**
     * Emits each snapshot that loaded and persisted successfully. As a PublishSubject, it replays
     * nothing to late subscribers.
     */
    public final io.reactivex.subjects.PublishSubject<DirectAssetsData> assetsSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Any value pushed here requests a reload; the value itself is ignored.
     */
    public final io.reactivex.subjects.PublishSubject<Object> refreshSignal = io.reactivex.subjects.PublishSubject.create();
    /**
     * Set while a load is in flight; claimLoad sets it and releaseLoad clears it.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    static {
        TAG = "b";
    }

    public DirectAssetsLoader(
            DirectAssetsSource source,
            SessionManager sessionManager,
            ConfigRepository config,
            CallUtils callUtils,
            Scheduler workScheduler,
            Logger logger) {
        refreshSignal
                .mergeWith(sessionManager.reloginSubject.hide())
                .debounce(1L, TimeUnit.SECONDS)
                // only one load at a time
                .filter((Predicate<Object>) o -> claimLoad(o))
                .observeOn(workScheduler)
                .doOnNext((Consumer<? super Object>) o -> logStart(logger, callUtils, o))
                .map(o -> fetchAssets(source, o))
                .doOnNext((Consumer<? super DirectAssetsData>) data -> persistAssets(config, data))
                .doOnNext(assetsSubject::onNext)
                .doOnNext((Consumer<? super DirectAssetsData>) data -> logLoaded(logger, data))
                .doOnEach((Consumer<? super Notification>) event -> releaseLoad(event))
                .doOnError((Consumer<? super Throwable>) error -> logError(logger, error))
                .retry()
                .subscribe();
    }

    private boolean claimLoad(Object o) throws Exception {
        // Returns true only for the caller that flips the flag from false to true. Signals that
        // arrive mid-load are dropped, not queued.
        return loading.compareAndSet(false, true);
    }

    private void releaseLoad(Notification event) throws Exception {
        loading.set(false);
    }

    private static void logStart(Logger logger, CallUtils callUtils, Object o) throws Exception {
        logger.info(TAG, "Start load direct assets at " + System.currentTimeMillis());
    }

    private static DirectAssetsData fetchAssets(DirectAssetsSource source, Object o) throws Exception {
        return source.fetch();
    }

    private static void logLoaded(Logger logger, DirectAssetsData data) throws Exception {
        logger.info(TAG, "Loaded direct assets: " + data);
    }

    private static void logError(Logger logger, Throwable error) throws Exception {
        logger.error(TAG, "Error load/process direct assets", error);
    }

    private void persistAssets(ConfigRepository config, DirectAssetsData data) throws Exception {
        final String geofenceNotificationType = data.geofenceNotificationType;
        new GeoOptInMapper();
        // Only one of the three known policy names is stored. Null or any other text leaves the
        // saved opt-in status unchanged.
        final boolean isValidGeofenceTypeString = geofenceNotificationType != null && (
                geofenceNotificationType.equals(GeoOptInMapper.toName(GeoOptInPolicy.PROMPT)) ||
                        geofenceNotificationType.equals(GeoOptInMapper.toName(GeoOptInPolicy.ALWAYS)) ||
                        geofenceNotificationType.equals(GeoOptInMapper.toName(GeoOptInPolicy.NEVER)));

        if (isValidGeofenceTypeString) {
            config.setGeoOptInStatus(data.geofenceNotificationType);
        }

        final boolean newEventStreamValue = data.chatsEnabled;
        final boolean oldEventStreamValue = config.isEventStream();

        // The flag is written and published only when it changes, so eventStreamSubject
        // subscribers see one event per actual toggle.
        if (oldEventStreamValue != newEventStreamValue) {
            config.setBoolean("is_event_stream", newEventStreamValue);
            config.eventStreamSubject.onNext(newEventStreamValue);
        }

        List<Conversation> serverChatChannels = data.chatChannels;

        AbstractQueryDao queryDao = SwnDirect.getInstance().roomDaoProvider;
        List<Chat> chats = SwnDirect.getInstance().roomDaoProvider.getAllAlerts();

        // Rebuilds local chats of type 2 as Conversations so their ids can be compared with the
        // server list. Other chat types take no part in the reconciliation.
        List<Conversation> currentAlert = new ArrayList<>();
        for (Chat chat : chats) {
            Conversation conversation = new Conversation();
            conversation.priority = chat.chatType;
            if (conversation.priority == 2) {
                conversation.id = chat.chatId;
                conversation.name = chat.chatName;
                conversation.muted = chat.isLocked;
                conversation.archived = chat.isFavorite;
                conversation.unreadCount = chat.unviewedCounter;
                conversation.lastMessage = chat.channelSipEndpoint;
                conversation.participants = ChatEntityMapper.toParticipants(ChatStore.loadParticipantEntities(conversation.id));
                currentAlert.add(conversation);
            }
        }

        List<String> idsFromServerChatChannels = ChatRepository.toChatIds(serverChatChannels);
        List<String> idsFromCurrentAlert = ChatRepository.toChatIds(currentAlert);

        // Set arithmetic on ids: for server [a, b] and local [b, c], toUpdate is [b], toDelete is
        // [c] and toInsert is [a].
        List<String> toUpdate = new ArrayList<>(idsFromServerChatChannels);
        toUpdate.retainAll(idsFromCurrentAlert);

        List<String> toDelete = new ArrayList<>(idsFromCurrentAlert);
        toDelete.removeAll(idsFromServerChatChannels);

        List<String> toInsert = new ArrayList<>(idsFromServerChatChannels);
        toInsert.removeAll(idsFromCurrentAlert);

        // Deletions run first, then updates, then inserts. Each kind of change publishes a
        // ChatSelection with its own pair of flags.
        for (String deleteId : toDelete) {
            ChatStore.deleteLocalChat(deleteId);
            ChatEventBus.publish(new ChatSelection(deleteId, true, false));
        }

        for (Conversation conversation : serverChatChannels) {
            // On existing rows, only name, priority and last message are written from the server.
            // Participant users and member links are saved again.
            if (toUpdate.contains(conversation.id)) {
                queryDao.updateFourFields(conversation.id, conversation.name, conversation.priority, conversation.lastMessage);
                ChatStore.markSynced(conversation.id);
                queryDao.saveChatUsers(ChatMapper.toParticipantEntities(conversation.participants));
                queryDao.updateParticipants(ChatMapper.toMemberEntities(conversation));
                ChatEventBus.publish(new ChatSelection(conversation.id, false, true));
            }
        }

        for (Conversation conversation : serverChatChannels) {
            if (toInsert.contains(conversation.id)) {
                queryDao.insertAlert(ChatMapper.toChatEntity(conversation));
                queryDao.saveChatUsers(ChatMapper.toParticipantEntities(conversation.participants));
                queryDao.updateParticipants(ChatMapper.toMemberEntities(conversation));
                ChatEventBus.publish(new ChatSelection(conversation.id, false, false));
            }
        }
    }
}
