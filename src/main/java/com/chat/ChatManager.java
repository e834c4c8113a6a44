/*
 * Routes chat traffic between the SIP layer, local storage and the UI event bus through one lazily
 * created instance. The constructor subscribes to incoming CallMessages, to participant and
 * attachment events on ChatEventBus, to connection state, to registration events and to GSM state.
 * Outgoing work is done by static methods that each build an Rx chain on the io scheduler: build a
 * Chat, write its XML into the id field, save it with a status, send it to SIP endpoints, then
 * publish or reload. The static context, handler, config and ringtone are set only by the
 * constructor, so init or getInstance must run before any static send or load method.
 */
package com.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chat.history.ChatHistoryView;
import com.chat.model.CallInfo;
import com.chat.model.CallInfo2;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.MessageInfo;
import com.chat.model.ParticipantInfo;
import com.chat.model.PendingMessage;
import com.chat.model.StatusInfo;
import com.chat.model.UserListResult;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatFilterHolder;
import com.chat.wrapper.ChatFlagHolder;
import com.chat.wrapper.ChatHolder;
import com.chat.wrapper.ChatInfoHolder;
import com.chat.wrapper.ChatListHolder;
import com.chat.wrapper.ChatMessageListHolder;
import com.chat.wrapper.ChatMetaHolder;
import com.chat.wrapper.ChatRoomRef;
import com.chat.wrapper.ChatStateHolder;
import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.call.model.GsmState;
import com.framework.core.common.Common;
import com.framework.core.session.ConfigRepository;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.logging.Log;
import com.framework.core.json.ResponseMapper;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.ConnectionState;
import com.framework.core.sip.SessionManager;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.sip.message.call.CallMessage;
import com.framework.core.sip.chat.ChatMember;
import com.framework.core.util.StringUtils;
import com.framework.ui.UiModule;
import com.framework.ui.notification.NotificationHelper;
import com.store.ChatStore;
import com.ui.activities.AndroidNotificationsReceiver;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Results reach the UI only as holder objects published on ChatEventBus; nothing here returns data
 * to callers directly.
 */
public final class ChatManager {
    /**
     * Created on the first getInstance call and never reset here, so the constructor's
     * subscriptions stay active for as long as this instance exists.
     */
    private static ChatManager instance;
    /**
     * Sip messages controller
     **/
    private SipMessageController sipMessageController;
    /**
     * Incoming message filter
     */
    private ResponseMapper responseMapper;
    /**
     * SessionManager instance
     */
    private SessionManager sessionManager;
    /**
     * Configuration repository
     */
    private static ConfigRepository config;
    /**
     * Call manager instance
     */
    private CallManager callManager;
    /**
     * Telephony controller instance
     */
    private TelephonyController telephonyController;
    /**
     * Android context
     */
    private static Context context;
    /**
     * android Handler
     */
    private static Handler handler;
    /**
     * The ringtone to play on receive new message
     */
    private static Ringtone ringtone;
    /**
     * Subscribers container
     */
    private CompositeDisposable disposables;
    /**
     * IDs of call notifications that must not be posted
     */
    private static Set<Integer> notifiedIds = new HashSet<>();
    /**
     * SIP service instance
     */
    private SipService sipService;
    /**
     * ServerApiClient instance
     */
    private ServerApiClient serverApiClient;
    /**
     * NotificationHelper instance
     */
    private final NotificationHelper notificationHelper;

    /**
     * Constructor
     */
    private ChatManager(Context context) {
        // Static so the static send, parse and notification helpers can reach a context;
        // getInstance overwrites it on every later call.
        ChatManager.context = context;
        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // the first getInstance call must come from a thread with a Looper;
        // showCallNotificationDelayed posts to that thread.
        ChatManager.handler = new Handler();
        // Holds the bus, connection, registration and incoming-message subscriptions made below.
        this.disposables = new CompositeDisposable();
        // Init dependencies
        this.serverApiClient = SwnDirect.getInstance().component.apiService();
        this.sessionManager = SwnDirect.getInstance().locationProvider;
        this.sipService = SwnDirect.getInstance().sharedStore;
        // Supplies the stream of CallMessage objects that feeds the incoming-message chain.
        this.sipMessageController = SwnDirect.getInstance().syncManager;
        // Used by the GSM and registration handlers to check for an active call and to hang it up.
        this.callManager = SwnDirect.getInstance().launchHelper;
        // Its gsmStateStream is subscribed at the end of the constructor and drives
        // onGsmStateChanged.
        this.telephonyController = SwnDirect.getInstance().geoUpdater;
        // Its isValid method is one of the filters every incoming CallMessage must pass.
        this.responseMapper = SwnDirect.getInstance().clientEngine;
        this.notificationHelper = UiModule.getInstance().notificationHelper;
        // Assigned before the subscriptions below because their filters read it. The incoming
        // chain keeps a message only if chat is enabled, it is valid, it is not an echo of our own
        // endpoint and its roomId is not stored yet; it then may store our name, is parsed into a
        // Chat, saved, and handed to onMessageReceived on the main thread. retry(alwaysTrue)
        // resubscribes after any error, so one failing message does not end the stream.
        config = SwnDirect.getInstance().sessionManager;
        // Subscriber on chat participants list updates
        this.disposables.add(ChatEventBus.observe()
                .subscribeOn(Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatInfoHolder)
                .map(event -> (ChatInfoHolder) event)
                .doOnError((Consumer<Throwable>) throwable -> { })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ChatInfoHolder>) ChatManager::onParticipantsReceived, (Consumer<Throwable>) throwable -> logError(throwable)));
        // Subscribe on chat state updates
        this.disposables.add(ChatEventBus.observe().subscribeOn(Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatStateHolder)
                .map(event -> (ChatStateHolder) event)
                .doOnError((Consumer<Throwable>) throwable -> { })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ChatStateHolder>) this::onAttachmentReady, (Consumer<Throwable>) throwable -> logError(throwable)));
        // Subscribe on connection updates
        this.disposables.add(sessionManager.sipClient.connectionStateSubject
                .subscribe((Consumer<ConnectionState>) ChatManager::onConnectionStateChanged));
        // Subscribe on socket events
        this.disposables.add(sipService.getRegistrationEvents()
                .subscribe((Consumer<ChatStatusEvent>) this::handleDisconnect, (Consumer<Throwable>) throwable -> { }));
        // Subscribe on incoming chat messages
        this.disposables.add(sipMessageController.messagesOfType(CallMessage.class)
                .filter((Predicate<CallMessage>) callMessage -> isChatEnabled(callMessage))
                .filter((Predicate<CallMessage>) responseMapper::isValid)
                .filter((Predicate<CallMessage>) callMessage -> handleDeliveryConfirmation(callMessage))
                .filter((Predicate<CallMessage>) callMessage -> shouldSaveChatItem(callMessage))
                .doOnNext((Consumer<CallMessage>) callMessage -> saveUserName(callMessage))
                .map((Function<CallMessage, Chat>) ChatItemParser::fromChatMessage)
                .doOnNext((Consumer<Chat>) ChatRepository::saveChatItem)
                .doOnError((Consumer<Throwable>) throwable -> logIncomingError(throwable))
                .retry(Functions.alwaysTrue())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Chat>) chat -> onMessageReceived(chat), (Consumer<Throwable>) throwable -> logError(throwable))
        );
        // Receive default ringtone
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Subscribe on GSM events
        this.telephonyController.gsmStateStream.hide()
                .subscribe((Consumer<GsmState>) this::onGsmStateChanged);
    }

    /**
     * Callback on gsm state updates while a SIP call is active.
     *
     * @param gsmState Current gsm state
     */
    private void onGsmStateChanged(GsmState gsmState) {
        // Reacts only when the GSM state becomes active during a SIP call. In the background the
        // SIP call is ended; in the foreground a ChatFlagHolder is published so the UI can decide.
        if (gsmState == GsmState.GSM_ACTIVE && callManager.isInCall()) {
            if (UiModule.getInstance().core.activityTracker.inBackground) {
                callManager.hangUp();
                // The release result and any release error are both discarded.
                callManager.release().subscribe((Consumer<Integer>) integer -> { }, (Consumer<Throwable>) throwable -> { });
            } else {
                ChatEventBus.publish(new ChatFlagHolder());
            }
        }
    }

    /**
     * Initialize dependencies.
     *
     * @param context Android context
     */
    public static void init(Context context) {
        // Call just to create the instance
        getInstance(context);
    }

    /**
     * Chat manager instance getter
     *
     * @param context Android context
     */
    public static ChatManager getInstance(Context context) {
        // Lazy creation; later calls reuse the same instance and only swap the static context.
        if (instance == null) {
            instance = new ChatManager(context);
        }
        // Runs on every call, so the static helpers always use the context passed most recently.
        ChatManager.context = context;
        return instance;
    }

    /**
     * Loads chat history from local storage
     */
    public static void loadChatsHistory() {
        // Trace output throughout this class is written at error level.
        Log.getInstance().error("ChatManager", "ChatManager -> loadChatsHistory");
        // Loading is delegated; this method publishes nothing itself, the list reaches the UI when
        // onChatHistoryLoaded is called with it.
        ChatRepository.loadChatsHistory();
    }

    /**
     * On chat history loaded callback,
     * publishes chat list for UI
     *
     * @param list saved chat list
     */
    static void onChatHistoryLoaded(final List<ChatHistoryView> list) {
        Log.getInstance().error("ChatManager", "ChatManager -> onChatHistoryLoaded");
        // Logs each chat before publishing so the trace shows what the UI received.
        dumpChatHistory(list);
        // Subscribers get the whole stored chat list as a single ChatListHolder.
        ChatEventBus.publish(new ChatListHolder(list));
        new StringBuilder("onChatHistoryLoaded: ").append(TextUtils.join("\n", list));
    }


    /**
     * Debug method to print all chat history items
     *
     * @param list saved chat list
     */
    public static void dumpChatHistory(final Collection<ChatHistoryView> list) {
        // A null list is logged and ignored; an empty list logs a count of 0 and no chat lines.
        if (list == null) {
            Log.getInstance().error("ChatManager", "ChatManager -> dumpChatHistory, list is null");
            return;
        }
        Log.getInstance().error("ChatManager", "ChatManager -> dumpChatHistory, loaded messages count = " + list.size());
        final Iterator<ChatHistoryView> it = list.iterator();
        while (it.hasNext()) {
            ChatHistoryView chat = it.next();
            // One line per chat, showing only its id and type.
            Log.getInstance().error("ChatManager", "----- loaded chat: id = " + chat.chatId + " type = " + chat.chatType);
        }
    }

    /**
     * Deletes all messages from chat by chatId
     *
     * @param chatId Chat ID
     */
    public static void deleteChat(String chatId) {
        Log.getInstance().error("ChatManager", "ChatManager -> deleteChat, chatId = " + chatId);
        // Only the local copy is removed; no SIP message is sent and no event is published here.
        ChatRepository.deleteChat(chatId);
    }

    /**
     * Sends xml message
     *
     * @param sipEndink sip endpoint
     * @param body      xml body
     */
    private static void sendMessage(final String sipEndink, final String body) {
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessage, toSipEndpoint = " + sipEndink);
        // Returns silently when the endpoint or body is null or the configured realm is empty, so
        // callers get no signal that nothing was sent.
        if (sipEndink == null || StringUtils.isEmpty(config.getSipRealm()) || body == null) {
            SipService.class.getSimpleName();
            return;
        }
        // The realm from config is passed with each message. Both the success and the error of the
        // send are dropped, so this method reports no outcome to its callers.
        SwnDirect.getInstance().component.sharedPrefs()
                .sendInstantMessage2(body, sipEndink, config.getSipRealm())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Sends message to group
     *
     * @param toGroup        list of participants
     * @param ignoreEndpoint Ignore this sip endpoint
     * @param body           xml body
     */
    private static void sendMessageToGroup(final List<ParticipantInfo> toGroup, final String ignoreEndpoint, final String body) {
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToGroup, ignoreEndpoint = " + ignoreEndpoint);
        // Each participant gets the same body. A null ignoreEndpoint sends to everyone; for
        // example, with participants A, B and C and ignoreEndpoint B, only A and C are sent the
        // body.
        for (ParticipantInfo info : toGroup) {
            if (ignoreEndpoint != null && info.sipEndpoint.equals(ignoreEndpoint)) {
                continue;
            }
            Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToGroup, sending message to participant " + info.sipEndpoint);
            sendMessage(info.sipEndpoint, body);
        }
    }

    /**
     * Sends message to participants
     *
     * @param toGroup sip endpoints set
     * @param body    xml body
     */
    private static void sendMessageToParticipants(final Collection<String> toGroup, final String body) {
        // Used by the resend path, which passes a Set, so each endpoint receives the body at most
        // once per pending message.
        for (String endpoint : toGroup) {
            sendMessage(endpoint, body);
        }
    }

    /**
     * Sends message to chat
     *
     * @param chatId      Chat ID
     * @param message     message body
     * @param messageType Message type
     * @param error       message - result status (success or not)
     * @param callInfo    optional call info
     * @param timestamp   chat timestamp
     */
    public static void sendMessageToChat(final String chatId, final String message, final int messageType, final StatusInfo error, final CallInfo2 callInfo, final long timestamp) {
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat: chatId = " + chatId);
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat: messageType = " + messageType);
        // These diagnostic lines record network and SIP session state at the moment of sending;
        // the last one calls isNetworkConnected, which needs the static context.
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat: isNetworkAvailable = " + SwnDirect.getInstance().routeManager.isConnected());
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat: isSipSessionActive = " + SwnDirect.getInstance().locationProvider.sipClient.isSessionActive());
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat: hasInternetConnection = " + isNetworkConnected());
        // On the io scheduler: load the conversation, take the organizer out of its participants,
        // build the Chat, apply the caller's timestamp, write the XML into id, save, send to
        // recipients, send to the organizer, then reload the chat. Any thrown error is logged and
        // ends the chain, so later steps, including the reload, do not run.
        Observable.just(Common.INSTANCE)
                .subscribeOn(Schedulers.io())
                .map(o -> fetchChat(chatId, o))
                .doOnNext((Consumer<Conversation>) chat -> removeOrganizer(chat))
                .map(chat -> newMessageToChat(message, messageType, error, callInfo, chat))
                .doOnNext((Consumer<Chat>) chatItem -> applyMessageTimestamp(timestamp, chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> attachXmlPayload(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> saveMessage(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> notifyRecipients(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> logRecipients(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> sendToReferredUser(chatItem))
                .doOnError((Consumer<Throwable>) throwable -> logSendMessageError(throwable))
                .subscribe((Consumer<Chat>) chatItem -> onMessageSent(chatId, chatItem), Functions.emptyConsumer());
    }

    /**
     * Loads chat by id
     */
    private static Conversation fetchChat(String chatId, Object o) throws Exception {
        // The seed value is ignored. A null conversation would make the map step fail, since
        // RxJava does not allow map to return null, and the error handler would be reached.
        return ChatRepository.loadChatById(chatId);
    }

    /**
     * Removes organizer from chat
     */
    private static void removeOrganizer(Conversation chat) throws Exception {
        // Removes the organizer from the participant list in place, so the participant send does
        // not include it; sendToReferredUser addresses the organizer separately.
        if (chat.organizer != null) {
            chat.participants.remove(chat.organizer);
        }
    }

    /**
     * Overrides message timestamp when a positive one is given
     */
    private static void applyMessageTimestamp(long timestamp, Chat chatItem) throws Exception {
        // A zero or negative timestamp keeps the creation time set in newMessageToChat. Attachment
        // sends pass the upload's original timestamp here so the stored message keeps it.
        if (timestamp > 0) {
            chatItem.timestamp = timestamp;
        }
    }

    /**
     * Populates chat message with XML template
     */
    private static void attachXmlPayload(Chat chatItem) throws Exception {
        // The XML is stored in the id field; every later step sends chatItem.id as the message
        // body.
        chatItem.id = ChatItemParser.toXml(chatItem);
        Log.getInstance().error("ChatManager", "ChatManager -> sendMessageToChat xml = ");
    }

    /**
     * Saves chat message to local database
     */
    private static void saveMessage(Chat chatItem) throws Exception {
        // SENT only when a network is up and the conversation priority is 2; every other case is
        // stored as PENDING, which loadPendingMessages picks up on the next reconnect. For
        // example, a priority 0 group on a working network is still saved as PENDING.
        ChatRepository.saveSelfMessage(chatItem, (isNetworkConnected() && chatItem.conversation.priority == 2)
                ? Chat.MessageStatus.SENT
                : Chat.MessageStatus.PENDING);
    }

    /**
     * Transmits XML payload to affected sip endpoints
     */
    private static void notifyRecipients(Chat chatItem) throws Exception {
        List<ParticipantInfo> notify = new ArrayList<>();
        // Priority 2 conversations have a single recipient taken from conversation.lastMessage;
        // all other priorities go to every participant. loadPendingMessages picks recipients by
        // the same rule.
        if (chatItem.conversation.priority == 2) {
            ParticipantInfo receipient = new ParticipantInfo();
            receipient.sipEndpoint = chatItem.conversation.lastMessage;
            notify.add(receipient);
        } else {
            notify.addAll(chatItem.getParticipants());
        }
        // Passing null as ignoreEndpoint means no recipient is skipped.
        sendMessageToGroup(notify, null, chatItem.id);
    }

    /**
     * Debug statement for recipient list
     */
    private static void logRecipients(Chat chatItem) throws Exception {
        TextUtils.join("\n", chatItem.getParticipants());
    }

    /**
     * Notifies referred user about outgoing message
     */
    private static void sendToReferredUser(Chat chatItem) throws Exception {
        // Sends only when the conversation has an organizer, reading its endpoint through
        // organizer.info.
        if (chatItem.conversation.organizer != null) {
            sendMessage(chatItem.conversation.organizer.info.sipEndpoint, chatItem.id);
        }
    }

    /**
     * Failure handler for outbound pipeline
     */
    private static void logSendMessageError(Throwable throwable) throws Exception {
        // Reached when any earlier step throws; the remaining steps of that send are skipped.
        Log.getInstance().error("ChatManager", "ChatManager -> sendmessagetoreferuser: sendMessageToChat error " + throwable.toString());
    }

    /**
     * Sends chat message with parameters
     *
     * @param chat        chat entry
     * @param endpoint    participant sip endpint
     * @param attachments list of attachments
     */
    public static void sendMessageWithParams(Chat chat, String endpoint, HashMap<String, CallInfo> attachments) {
        // Builds the XML for this chat, endpoint and attachments on the io scheduler, then sends
        // it to every participant except endpoint. Errors are swallowed and nothing is published.
        Observable.just(Common.INSTANCE)
                .subscribeOn(Schedulers.io())
                .map(o -> buildMessageXml(chat, endpoint, attachments, o))
                .doOnNext((Consumer<String>) xml -> sendMessageWithXml(chat, endpoint, xml))
                .doOnError((Consumer<Throwable>) throwable -> { })
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Generates message XML from parsed attachments
     */
    private static String buildMessageXml(Chat chat, String endpoint, HashMap<String, CallInfo> attachments, Object o) throws Exception {
        // The seed value is ignored; only the conversation id, endpoint and attachments go into
        // the XML.
        return ChatItemParser.toChatCallXml(chat.conversation.id, endpoint, attachments);
    }

    /**
     * Transmits XML message to chat participants
     */
    private static void sendMessageWithXml(Chat chat, String endpoint, String xml) throws Exception {
        // endpoint is passed as ignoreEndpoint, so that participant is left out of the send.
        sendMessageToGroup(chat.getParticipants(), endpoint, xml);
    }

    /**
     * Handle incoming message
     *
     * @param chatItem received chat message
     */
    private void onMessageReceived(Chat chatItem) {
        // Runs on the main thread. The unreadCount field carries the message type, as set in
        // newMessageToChat.
        Log.getInstance().error("ChatManager", "ChatManager -> onMessageReceived");
        // Type 4 with status code 3 schedules a call notification and may hang up the current
        // call.
        if (chatItem.unreadCount == 4) {
            Log.getInstance().error("ChatManager", "ChatManager -> handleCallStartEnd");
            if (chatItem.error.code == 3) {
                // The remote id is the sender endpoint wrapped as ":endpoint@". The call id -1 is
                // what postCallNotification checks against notifiedIds.
                showCallNotificationDelayed(":" + chatItem.sender.info.sipEndpoint + "@", "", -1, 200, 6);
                // FirstValue is set by parseChatLink; a hang-up happens only when this message
                // belongs to that stored chat.
                if (ChatConstants.FirstValue != null && ChatConstants.FirstValue.equals(chatItem.conversation.id)) {
                    SwnDirect.getInstance().launchHelper.hangUp();
                }
            }
        }
        // Create notification if needed
        if ((chatItem.unreadCount == 0 || chatItem.unreadCount == 3)
                && chatItem.error != null && chatItem.error.code == 0 && !UiModule.getInstance().core.resumed) {
            // A notification is shown for types 0 and 3 with status code 0 while the UI is not
            // resumed; every other message, including foreground ones, plays the ringtone instead
            // unless it is already playing.
            NotificationHelper notificationHelper = this.notificationHelper;
            // Keying by the conversation id's hash gives every message of one chat the same
            // notification id.
            int hashCode = chatItem.conversation.id.hashCode();
            NotificationCompat.Builder builder = notificationHelper.createBuilder(notificationHelper.getChannelId(), "group_messages");
            builder.setColor(notificationHelper.context.getResources().getColor(R.color.direct_chat_notification_background_color));
            NotificationCompat.Builder notification = builder.setContentTitle(chatItem.conversation.name).setContentText(chatItem.body).setSmallIcon(NotificationHelper.ICON);
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
            notification.setAutoCancel(true);
            // Tapping sends a broadcast with the intent built for this chat item;
            // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent.
            notification.setContentIntent(PendingIntent.getBroadcast(notificationHelper.context, 0,
                    AndroidNotificationsReceiver.createIntent(notificationHelper.context, chatItem), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationHelper.show(hashCode, notification.build());
            // The group summary is refreshed after every posted message.
            notificationHelper.showGroupSummary();
        } else if (!ringtone.isPlaying()) {
            ringtone.play();
        }
        // Published in every branch, so the UI sees each received message whether or not a
        // notification was shown.
        ChatEventBus.publish(new ChatMetaHolder(chatItem));
    }

    /**
     * Publishes received chat participants
     *
     * @param filter participants event
     */
    private static void onParticipantsReceived(ChatInfoHolder filter) {
        Log.getInstance().error("ChatManager", "ChatManager -> onParticipantsReceived");
        // Republishes the users of the participant result with the pinned flag as a
        // ChatFilterHolder on the main thread.
        UserListResult result = filter.info;
        boolean pinned = filter.pinned;
        ChatEventBus.publish(new ChatFilterHolder(result.users, pinned));
    }

    /**
     * Handles delivery confirmations of own messages
     */
    private boolean handleDeliveryConfirmation(CallMessage callMessage) {
        // A message whose member number equals our own endpoint is treated as a delivery
        // confirmation of our own message rather than as a new message.
        boolean isDeliveryConfirmation = config.getSipEndpoint().equals(callMessage.member.number);
        Log.getInstance().error("ChatManager", "ChatManager -> handleDeliveryConfirmation isDeliveryConfirmation = " + isDeliveryConfirmation);
        if (isDeliveryConfirmation) {
            // The stored delivery status is updated by the roomId hash, and returning false drops
            // the message from the incoming chain.
            ChatRepository.updateDeliveryStatus(callMessage.roomId.hashCode());
            return false;
        }
        return true;
    }

    /**
     * Filter duplicate messages
     */
    private boolean shouldSaveChatItem(CallMessage callMessage) {
        // Candidates are fetched by hash, then compared by full string so a hash collision is not
        // mistaken for a duplicate. For example, two different roomIds with the same hash both
        // match the query, but equals fails and the new message is kept.
        int messageHash = callMessage.roomId.hashCode();
        Log.getInstance().error("ChatRepository", "ChatRepository -> getMessagesByHash hash = " + messageHash);
        final List<String> ids = new ArrayList<>();
        for (ChatMessage messageInfo : ChatStore.getMessagesByHash(messageHash)) {
            ids.add(messageInfo.rawMessage);
        }
        for (String id : ids) {
            if (callMessage.roomId.equals(id)) {
                Log.getInstance().error("ChatManager", "ChatManager -> saveChatItem - ignoring duplicate message with hash = " + callMessage.roomId.hashCode());
                return false;
            }
        }
        return true;
    }

    /**
     * Handle socket disconnect
     */
    private void handleDisconnect(ChatStatusEvent event) {
        // Only status 503 during an active call is handled. In the background a persisted
        // key_disconnect flag is set; in the foreground an action_chat_disconnected local
        // broadcast is sent. Other codes are ignored.
        if (event.statusCode == 503 && callManager.isInCall()) {
            if (UiModule.getInstance().core.activityTracker.inBackground) {
                config.setBoolean("key_disconnect", true);
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_chat_disconnected"));
            }
        }
    }

    /**
     * Stores own first and last name from the incoming message members when not set yet
     */
    private void saveUserName(CallMessage callMessage) {
        // Runs only while the stored first or last name is still empty.
        if (!config.getFirstName().isEmpty() && !config.getLastName().isEmpty()) {
            return;
        }
        String sipEnpoint = config.getSipEndpoint();
        List<ChatMember> memberList = new ArrayList<>();
        // Coordinator, participants and invitees are gathered into one list; null lists and null
        // members are skipped.
        if (callMessage.chatCall.coordinator != null) {
            memberList.add(callMessage.chatCall.coordinator);
        }
        if (callMessage.chatCall.participants != null) {
            memberList.addAll(callMessage.chatCall.participants);
        }
        if (callMessage.chatCall.invitees != null) {
            memberList.addAll(callMessage.chatCall.invitees);
        }
        for (ChatMember member : memberList) {
            // memberId of the member whose number is our endpoint holds the full name. If several
            // members match, the last one in the list wins.
            if (member != null && member.number.equals(sipEnpoint)) {
                String userName = member.memberId;
                int index = userName.lastIndexOf(' ');
                // The split is at the last space. For example, "A B C" gives first name "A B" and
                // last name "C".
                String firstName = index == -1 ? userName : userName.substring(0, index);
                // substring keeps the leading space, which trim removes. A name without a space
                // stores a single space as the last name, which is not empty, so later calls
                // return early.
                String lastName = index == -1 ? " " : userName.substring(index, userName.length()).trim();
                config.setSecureString("first_name", firstName);
                config.setSecureString("last_name", lastName);
            }
        }
    }

    /**
     * Resend pending chat messages on reconnect
     *
     * @param connectionState current connection state
     */
    private static void onConnectionStateChanged(ConnectionState connectionState) {
        // Only the online state triggers a resend; other states are ignored.
        if (connectionState == ConnectionState.STATE_ONLINE) {
            Log.getInstance().error("ChatManager", "ChatManager -> resendPendingMessages");
            long now = System.currentTimeMillis();
            long lastResendTime = config.preferences.getLong("key_last_resend_time", 0L);
            // Throttle of 10 seconds. For example, with a last resend at 1,000,000 ms and now at
            // 1,005,000 ms, 1,010,000 is not less than now, so nothing is resent.
            if (lastResendTime + 10 * 1000 < now) {
                // Update resend timestamp
                config.setLong("key_last_resend_time", System.currentTimeMillis());
                // Pending rows are read and resent on the io scheduler.
                Observable.just(Common.INSTANCE)
                        .subscribeOn(Schedulers.io())
                        .map(o -> loadPendingMessages(o))
                        .doOnNext((Consumer<List<PendingMessage>>) list -> resendMessagesToUsers(list))
                        .subscribe();
            }
        }
    }

    /**
     * Logs pipeline errors
     * @param throwable Error
     */
    private void logError(Throwable throwable) {
        // Only the throwable's message is logged, not its stack.
        Log.getInstance().error("ChatManager", " exception = " + throwable.getMessage());
    }

    /**
     * Logs incoming message pipeline errors
     * @param throwable Error
     */
    private static void logIncomingError(Throwable throwable) throws Exception {
        // Declared with throws Exception so it can be used directly as an Rx Consumer.
        Log.getInstance().error("ChatManager", "incoming chat message error = " + throwable.getMessage());
    }

    /**
     * Create new chat and send
     *
     * @param roomName Chat name
     * @param list     Members list
     */
    public static void createAndSend(final String roomName, final List<ParticipantInfo> list) {
        // Creates a new chat on the io scheduler, writes its XML, saves it as PENDING, updates the
        // chat record, sends to the given list and to the organizer, then publishes a ChatHolder.
        // Errors are swallowed, so a failed creation publishes nothing.
        Observable.just(Common.INSTANCE)
                .subscribeOn(Schedulers.io())
                .map(o -> createGroupMessage(roomName, list, o))
                .doOnNext((Consumer<Chat>) chatItem -> encodeMessage(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> markPending(chatItem))
                .doOnNext((Consumer<Chat>) chatitem -> ChatRepository.updateChat(chatitem))
                .doOnNext((Consumer<Chat>) chatItem -> sendToGroupList(list, chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> sendToParticipant(chatItem))
                .doOnError((Consumer<Throwable>) throwable -> { })
                .subscribe((Consumer<Chat>) chatItem -> postChatEvent(chatItem), Functions.emptyConsumer());
    }

    /**
     * Creates outbound group chat entity
     */
    private static Chat createGroupMessage(String roomName, List list, Object o) throws Exception {
        Context context = ChatManager.context;
        Chat chatItem = new Chat();
        Conversation chat = new Conversation();
        chat.name = roomName;
        chat.lastActivity = Calendar.getInstance().getTimeInMillis();
        // Milliseconds are multiplied by 1000 before being formatted into the id seed.
        long timeInMillis = Calendar.getInstance().getTimeInMillis() * 1000;
        // nextInt(1073741822) yields 0 to 1073741821, so i ranges from 1073741823 to 2147483644
        // and always has ten digits.
        int i = new Random().nextInt(1073741822) + 1073741823;
        // The chat id is the MD5 hex of the time value followed directly by i, both formatted with
        // the US locale.
        chat.id = ChatMapper.md5Hex(String.format(Locale.US, "%d%d", timeInMillis, i));
        chat.participants = ChatMapper.wrapParticipants(list);
        // One member gives priority 1 and more members give 0; this method never creates priority
        // 2.
        chat.priority = list.size() == 1 ? 1 : 0;
        chat.organizer = ChatMapper.getOrganizerParticipant();
        chatItem.conversation = chat;
        // The body is a title generated from the new conversation, not text supplied by the
        // caller.
        chatItem.body = ChatMapper.buildChatTitle(context, chatItem.conversation);
        chatItem.timestamp = Calendar.getInstance().getTimeInMillis();
        // Type 1 in the unreadCount convention used by newMessageToChat.
        chatItem.unreadCount = 1;
        // The sender is the same organizer participant that was set on the conversation.
        chatItem.sender = ChatMapper.getOrganizerParticipant();
        chatItem.error = new StatusInfo(0);
        return chatItem;
    }

    /**
     * Populates message with XML payload
     */
    private static void encodeMessage(Chat chatItem) throws Exception {
        // The XML goes into id, which the send steps use as the message body.
        chatItem.id = ChatItemParser.toXml(chatItem);
    }

    /**
     * Saves pending chat
     */
    private static void markPending(Chat chatItem) throws Exception {
        // Always saved as PENDING regardless of network, so the reconnect resend will find this
        // message.
        ChatRepository.saveSelfMessage(chatItem, Chat.MessageStatus.PENDING);
    }

    /**
     * Sends created chat to group
     */
    private static void sendToGroupList(List list, Chat chatItem) throws Exception {
        // The caller's list is used as the recipient list; nobody is skipped.
        sendMessageToGroup(list, null, chatItem.id);
    }

    /**
     * Sends chat entity to referred user
     */
    private static void sendToParticipant(Chat chatItem) throws Exception {
        // Unlike sendToReferredUser there is no null check here; the organizer comes from
        // createGroupMessage.
        sendMessage(chatItem.conversation.organizer.info.sipEndpoint, chatItem.id);
    }

    /**
     * Publishes the created chat
     */
    private static void postChatEvent(Chat chatItem) throws Exception {
        // Reached only when every earlier step completed without throwing.
        ChatEventBus.publish(new ChatHolder(chatItem));
    }

    /**
     * Removes given participant from chat
     *
     * @param chat   Chat entity
     * @param sender Participant entity
     */
    public static void removeParticipantFromChat(final Conversation chat, final ParticipantInfo sender) {
        // Sends a removal notice only to the removed participant and then deletes that participant
        // locally. The notice itself is not saved to local storage, and any error skips the
        // deletion.
        Observable.just(Common.INSTANCE)
                .subscribeOn(Schedulers.io())
                .map(o -> buildRemovalMessage(chat, o))
                .doOnNext((Consumer<Chat>) chatItem -> encodeRemovalXml(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> sendRemovalToParticipant(sender, chatItem))
                .doOnError((Consumer<Throwable>) throwable -> { })
                .subscribe((Consumer<Chat>) chatItem -> deleteRemovedParticipant(chat, sender, chatItem), Functions.emptyConsumer());
    }

    /**
     * Creates user removal message
     */
    private static Chat buildRemovalMessage(Conversation chat, Object o) throws Exception {
        Context context = ChatManager.context;
        Chat info = new Chat();
        info.conversation = chat;
        ConfigRepository configRepository = SwnDirect.getInstance().sessionManager;
        // Our own display name from config, first and last name joined by a space.
        String from = configRepository.getFirstName() + " " + configRepository.getLastName();
        String text = from + " removed you from chat";
        // Both the prepared text and the name are passed to getStringOrDefault together with the
        // localized resource.
        info.body = StringUtils.getStringOrDefault(context, R.string.direct_removed_you_from_chat, text, from);
        info.timestamp = Calendar.getInstance().getTimeInMillis();
        info.unreadCount = 1;
        info.sender = ChatMapper.getSelfParticipant();
        // Status 1, unlike the status 0 used for ordinary outgoing messages.
        info.error = new StatusInfo(1);
        return info;
    }

    /**
     * Populates message stub with removal payload
     */
    private static void encodeRemovalXml(Chat chatItem) throws Exception {
        chatItem.id = ChatItemParser.toXml(chatItem);
    }

    /**
     * Notifies user about removal event
     */
    private static void sendRemovalToParticipant(ParticipantInfo sender, Chat chatItem) throws Exception {
        sendMessage(sender.sipEndpoint, chatItem.id);
    }

    /**
     * Removes user entry form local database
     */
    private static void deleteRemovedParticipant(Conversation chat, ParticipantInfo sender, Chat chatItem) throws Exception {
        // Removes only the local participant row for this chat and endpoint.
        ChatStore.removeParticipant(chat.id, sender.sipEndpoint);
    }

    /**
     * Sends a message to the given chat members
     *
     * @param group   Chat entity
     * @param members Members list
     * @param message Message body
     * @param success Whether the message gets an empty status
     */
    public static void sendChatMessage(final Conversation group, final List<ParticipantInfo> members, final String message, final boolean success) {
        // Builds a message from us, writes its XML, saves it as PENDING, updates the chat, sends
        // to the given members and then runs onChatUpdated. Errors are swallowed.
        Observable.just(Common.INSTANCE)
                .subscribeOn(Schedulers.io())
                .map(o -> buildPendingMessage(group, message, success, o))
                .doOnNext((Consumer<Chat>) chatItem -> encodeChatXml(chatItem))
                .doOnNext((Consumer<Chat>) chatItem -> markChatPending(chatItem))
                .doOnNext((Consumer<Chat>) chatitem -> ChatRepository.updateChat(chatitem))
                .doOnNext((Consumer<Chat>) chatItem -> sendToListParticipants(members, chatItem))
                .doOnError((Consumer<Throwable>) throwable -> { })
                .subscribe((Consumer<Chat>) chatItem -> onChatUpdated(chatItem), Functions.emptyConsumer());
    }

    /**
     * Populates chat message stub with XML payload
     */
    private static void encodeChatXml(Chat chatItem) throws Exception {
        // The XML goes into id and is used as the body sent to the members.
        chatItem.id = ChatItemParser.toXml(chatItem);
    }

    /**
     * Marks chat pending
     */
    private static void markChatPending(Chat chatItem) throws Exception {
        // Saved as PENDING whether or not the send succeeds, so the reconnect resend will include
        // it.
        ChatRepository.saveSelfMessage(chatItem, Chat.MessageStatus.PENDING);
    }

    /**
     * Transmits chat message to affected participants
     */
    private static void sendToListParticipants(List members, Chat chatItem) throws Exception {
        // All given members receive the message; none is skipped.
        sendMessageToGroup(members, null, chatItem.id);
    }

    /**
     * Creates outbound chat message
     */
    private static Chat buildPendingMessage(Conversation group, String message, boolean success, Object o) throws Exception {
        Chat info = new Chat();
        info.conversation = group;
        info.body = message;
        info.timestamp = Calendar.getInstance().getTimeInMillis();
        info.unreadCount = 1;
        info.sender = ChatMapper.getSelfParticipant();
        // When success is false, error stays null, so onMessageReceived's notification test, which
        // needs a non-null status, fails for this item.
        if (success) {
            info.error = new StatusInfo(0);
        }
        return info;
    }

    /**
     * Handler for pending chat result
     *
     * @param chatItem Chat entity
     */
    private static void onChatUpdated(Chat chatItem) {
        Log.getInstance().error("ChatManager", "ChatManager -> onChatUpdated chatId = " + chatItem.conversation.id);
        // Uses the Chat object's own hashCode, then reloads the conversation so the UI gets the
        // updated list.
        ChatRepository.updateDeliveryStatus(chatItem.hashCode());
        // Refresh chat ui
        loadMessagesInChat(chatItem.conversation.id);
    }

    /**
     * Load messages from chat
     *
     * @param chatId Chat UD
     */
    public static void loadMessagesInChat(String chatId) {
        Log.getInstance().error("ChatManager", "ChatManager -> loadMessagesInChat chatId = " + chatId);
        // Loads on the io scheduler and publishes the list on the main thread as a
        // ChatMessageListHolder.
        Observable.just(chatId)
                .subscribeOn(Schedulers.io())
                .map((Function<String, List>) chatID -> ChatRepository.loadMessagesInChat(chatID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) list -> postMessageList(list));
    }

    /**
     * Loaded chat UI handler
     */
    private static void postMessageList(List list) throws Exception {
        ChatEventBus.publish(new ChatMessageListHolder(list));
    }

    /**
     * Deletes message by hash from chat
     *
     * @param chatId Chat ID
     * @param hash   message hash
     */
    public static void deleteMessageByHash(String chatId, int hash) {
        // The deletion runs on the io scheduler; its success and error are both ignored and no
        // event is published.
        Observable.just(chatId)
                .subscribeOn(Schedulers.io())
                .doOnNext((Consumer<String>) chatID -> deleteMessageRecord(hash, chatID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Deletes message from local database
     */
    private static void deleteMessageRecord(int hash, String chatId) throws Exception {
        // Deletes by chat id and message hash.
        ChatStore.deleteMessage(chatId, hash);
    }

    /**
     * Resends pending messages on reconnect
     *
     * @param pendingList Pending messages list
     */
    private static void resendMessagesToUsers(List<PendingMessage> pendingList) {
        Log.getInstance().error("ChatManager", "ChatManager -> resendMessagesToUsers " + pendingList.size());
        // Each pending message is either re-uploaded as an attachment or its stored XML is sent
        // again to its recipient set.
        for (PendingMessage item : pendingList) {
            Set<String> sendTo = item.recipients;
            String xml = item.xml;
            boolean hasAttachment = item.attachment != null && item.attachment.url != null && item.xml.startsWith(item.attachment.url);
            if (hasAttachment) {
                Uri fileUri = Uri.parse(item.attachment.url);
                // The true argument marks this upload as a resend, unlike sendImage, which passes
                // false; the original timestamp is kept.
                ChatService.startUploadFile(context, item.chatId, fileUri, item.attachment.mimeType, item.attachment.fileName, true, item.timestamp);
            } else {
                sendMessageToParticipants(sendTo, xml);
            }
            // Both spellings of the key are checked. Matching rows are deleted by the XML's hash
            // only while a network is connected.
            if ((xml.contains("channelSipEndpoint") || xml.contains("channelSipEnpoint")) && isNetworkConnected()) {
                ChatStore.deleteMessagesByHash(xml.hashCode());
            }
            Log.getInstance().error("ChatManager", "ChatManager -> resendMessagesToUsers to = " + sendTo + " xml = " + xml);
        }
    }

    /**
     * Deletes corresponding attachment record
     *
     * @param item Chat entry with attachment
     */
    private static void sendAttachmentRecord(MessageInfo item) {
        Chat chat = new Chat();
        // The stub id is built from source and timestamp and must match the id the attachment
        // message was stored under for the delete to find it.
        chat.id = item.source.toString() + item.timestamp;
        chat.conversation = new Conversation();
        // thumbnail holds the chat id, as sendImage sets it.
        chat.conversation.id = item.thumbnail;
        ChatRepository.deleteMessage(chat);
    }

    /**
     * Uploads given image to chat using callId
     *
     * @param callId    Chat ID
     * @param uri       file URL
     * @param mimeType  file type
     */
    public static void sendImage(final String callId, final Uri uri, final String mimeType) {
        MessageInfo attachmentInfo = new MessageInfo();
        attachmentInfo.mimeType = mimeType;
        attachmentInfo.body = uri.toString();
        // The MIME string is also used as the file name, both here and in the upload call.
        attachmentInfo.fileName = "image/jpeg";
        attachmentInfo.thumbnail = callId;
        Chat localChatItem = ChatMapper.createOutgoingMessage(attachmentInfo, context);
        // Saved as PROGRESS so the chat shows the image while the upload runs; onAttachmentReady
        // handles the result.
        ChatRepository.saveSelfMessage(localChatItem, Chat.MessageStatus.PROGRESS);
        // The local timestamp is passed so the finished upload can be sent with the same time as
        // the stored item.
        ChatService.startUploadFile(context, callId, uri, mimeType, "image/jpeg", false, localChatItem.timestamp);
    }

    /**
     * Proceeds collaboration logic when attachment uploaded to server
     *
     * @param event Chat event containing client-side attachment metadata
     */
    private void onAttachmentReady(ChatStateHolder event) {
        // Runs on the main thread for each ChatStateHolder; a null state is ignored.
        MessageInfo info = event.state;
        if (info == null) {
            return;
        }
        long timestamp = info.timestamp;
        if (!info.isRead) {
            // Unread items first have their attachment record deleted. An unread item with index
            // -100 is deleted a second time below.
            sendAttachmentRecord(info);
        }
        // Index -100 deletes the record and sends the attachment; index 100 only sends it. Both
        // send as type 3 with status 0 and the original timestamp, then return.
        if (info.index == -100) {
            sendAttachmentRecord(info);
            CallInfo2 callInfo = new CallInfo2(info.body, info.mimeType, info.fileName);
            sendMessageToChat(info.thumbnail, context.getString(R.string.direct_attach), 3, new StatusInfo(0), callInfo, timestamp);
            return;
        }
        if (info.index == 100) {
            CallInfo2 callInfo = new CallInfo2(info.body, info.mimeType, info.fileName);
            sendMessageToChat(info.thumbnail, context.getString(R.string.direct_attach), 3, new StatusInfo(0), callInfo, timestamp);
            return;
        }
        // Index -1 on an unread item stores a new outgoing message as PENDING so the reconnect
        // resend will upload it again.
        if (info.index == -1 && !info.isRead) {
            ChatRepository.saveSelfMessage(ChatMapper.createOutgoingMessage(info, context), Chat.MessageStatus.PENDING);
        }
    }

    /**
     * Parses the parameters of a swnchat: link
     */
    public static HashMap<String, String> parseChatLink(String string) {
        // Extract schema prefix
        string = string.substring(string.indexOf("swnchat:"));
        // The input must contain swnchat:, otherwise the substring above throws. Anything from the
        // first CRLF on is dropped.
        if (string.contains("\r\n")) {
            string = string.substring(0, string.indexOf("\r\n"));
        }
        string = string.replace("swnchat:", "");
        String chatId = "";
        String callId = "";
        string = string.trim();
        // Parameters are separated by ';' and split at '='. Only name, organizer, chat, sender and
        // joinCall are kept. For example, "swnchat:chat=abc;name=My%20Room;joinCall=0" gives
        // chat=abc, name=My Room and joinCall=0.
        final String[] parts = string.split(";");
        HashMap<String, String> hashMap = new HashMap<>();
        String name = "";
        for (int i = 0; i < parts.length; i++) {
            final String[] keyValue = parts[i].split("=");
            if (keyValue[0].equals("name")) {
                name = urlDecode(keyValue[1]);
                hashMap.put("name", name);
            } else if (keyValue[0].equals("organizer")) {
                hashMap.put("organizer", urlDecode(keyValue[1]));
            } else if (keyValue[0].equals("chat")) {
                chatId = urlDecode(keyValue[1]);
                hashMap.put("chat", chatId);
            } else if (keyValue[0].equals("sender")) {
                hashMap.put("sender", urlDecode(keyValue[1]));
            } else if (keyValue[0].equals("joinCall")) {
                callId = urlDecode(keyValue[1]);
                hashMap.put("joinCall", callId);
            }
        }

        CallManager callManager = SwnDirect.getInstance().launchHelper;
        // joinCall equal to "0" with no active call stores the chat id and name in ChatConstants,
        // and onMessageReceived later compares FirstValue against incoming conversation ids.
        if (callId.equals("0") && !callManager.isInCall()) {
            ChatConstants.FirstValue = chatId;
            ChatConstants.SecondValue = name;
        }
        return hashMap;
    }

    /**
     * SipLink url decoder
     *
     * @param value encoded value
     */
    private static String urlDecode(String value) {
        try {
            // If decoding fails the raw value is kept, and the %20 replacement below still turns
            // encoded spaces into spaces.
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            // keep the raw value
        }
        value = value.replace("%20", " ");
        return value;
    }

    /**
     * Handler for delayed call notification updates
     */
    public static void showCallNotificationDelayed(final String remoteId, final String displayName, final int callId, final int chatId, final int id) {
        // Posts after 500 ms on the constructor's handler thread; note the arguments are passed to
        // postCallNotification in a different order, callId first.
        ChatManager.handler.postDelayed(() -> ChatManager.postCallNotification(callId, remoteId, displayName, chatId, id), 500);
    }

    /**
     * Actual call notification posting handler
     */
    private static void postCallNotification(int callId, String remoteId, String displayName, int chatId, int id) {
        // Suppressed when callId is in notifiedIds, the set that addNotifiedId fills and
        // clearNotifiedIds empties.
        if (!notifiedIds.contains(callId)) {
            ChatEventBus.publish(new ChatRoomRef(remoteId, displayName, callId, chatId, id));
        }
    }

    /**
     * Helper method to determine connection state.
     */
    private static boolean isNetworkConnected() {
        // Reads the static context, so it needs the singleton to exist.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Adds ID to ignore list
     */
    public static void addNotifiedId(int chatId) {
        // Any id added here suppresses later call notifications with that callId until
        // clearNotifiedIds runs.
        notifiedIds.add(chatId);
    }

    /**
     * Clears global notification ID list
     */
    public static void clearNotifiedIds() {
        notifiedIds.clear();
    }

    /**
     * Provides the item count observed from the chat database
     */
    public static LiveData<Integer> observeUnreadCount() {
        // Returns the DAO's LiveData directly, so the observer receives database updates without
        // further calls here.
        return SwnDirect.getInstance().roomDaoProvider.observeCount();
    }

    /**
     * Fetch pending chat list
     */
    private static List<PendingMessage> loadPendingMessages(Object o) throws Exception {
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        List<PendingMessage> messagesToSend = new ArrayList<>();
        // Rows are selected by the ordinal of the PENDING status.
        for (ChatMessage item : dao.getChatsPage(Chat.MessageStatus.PENDING.ordinal())) {
            String chatId = item.chatId;
            String xml = item.rawMessage;
            String fileUri = item.mediaUrl;
            String mimeType = item.mediaMimeType;
            String fileName = item.mediaName;
            long hash = item.created.getTime();
            // Rows without a chat id are skipped. Each remaining row costs one conversation
            // lookup.
            if (chatId != null) {
                Set<String> sendTo = new HashSet<>();
                Conversation chat = ChatRepository.loadChatById(chatId);
                // Same recipient rule as notifyRecipients: lastMessage for priority 2, otherwise
                // the stored participant endpoints; the set removes duplicates.
                if (chat.priority == 2) {
                    sendTo.add(chat.lastMessage);
                } else {
                    sendTo.addAll(ChatStore.getParticipantEndpoints(chatId));
                }
                // The creation time in milliseconds is passed as the last argument; the resend
                // path later uses item.timestamp for the upload.
                messagesToSend.add(new PendingMessage(sendTo, xml, new CallInfo2(fileUri, mimeType, fileName), chatId, hash));
            }
        }
        return messagesToSend;
    }

    /**
     * Logs the chats a history list is about to show.
     */
    public static void prepareChats(Collection<ChatHistoryView> list) {
        // Only logs the list; nothing is published.
        dumpChatHistory(list);
    }

    /**
     * Asks for the stored chat list; it arrives as a ChatListHolder on the bus.
     */
    public static void requestChatList() {
        // The list arrives asynchronously as a ChatListHolder, not as a return value.
        loadChatsHistory();
    }

    /**
     * Sends the given members a message about a change of the chat's members.
     */
    public static void updateChatMembers(final Conversation group, final List<ParticipantInfo> members, final String message, final boolean success) {
        // Delegates unchanged to sendChatMessage, so the same PENDING save and member send apply.
        sendChatMessage(group, members, message, success);
    }

    /**
     * Read receipt: marks the chat's messages up to messageId as viewed and stores the chat's new
     * unread count.
     */
    public static void sendMessage(final String chatId, final int messageId) {
        // The int parameter sets this overload apart from the private sendMessage taking two
        // strings; the count update runs on the io scheduler and errors are logged.
        Observable.just(chatId)
                .subscribeOn(Schedulers.io())
                .subscribe(id -> SwnDirect.getInstance().roomDaoProvider.updateCount(id, messageId), throwable -> logIncomingError(throwable));
    }

    /**
     * Checks whether chat is enabled
     */
    private boolean isChatEnabled(CallMessage callMessage) throws Exception {
        // Read for every incoming message, so turning it off drops incoming chat without
        // unsubscribing.
        boolean isChatEnabled = config.isEventStream();
        Log.getInstance().error("ChatManager", "ChatManager -> isChatEnabled = " + isChatEnabled);
        return isChatEnabled;
    }

    /**
     * Marks chat sent
     */
    private static void onMessageSent(String chatId, Chat chatItem) throws Exception {
        Log.getInstance().error("ChatManager", "ChatManager -> onMessageSent: chatId = " + chatId);
        // chatItem is not used; only the chat id drives the reload.
        loadMessagesInChat(chatId);
    }

    /**
     * Creates transmission stub
     */
    private static Chat newMessageToChat(String message, int messageType, StatusInfo error, CallInfo2 callInfo, Conversation chat) throws Exception {
        Log.getInstance().error("ChatItemMapper", "ChatItemMapper -> newMessageToChat");
        Chat info = new Chat();
        info.conversation = chat;
        info.body = message;
        info.timestamp = Calendar.getInstance().getTimeInMillis();
        // The message type is stored in unreadCount: attachments are sent as 3, and type 4 takes
        // the branch in onMessageReceived that may post a call notification.
        info.unreadCount = messageType;
        info.sender = ChatMapper.getSelfParticipant();
        info.attachment = callInfo;
        // Stored as given, so a null status reaches the saved message unchanged.
        info.error = error;
        return info;
    }
}
