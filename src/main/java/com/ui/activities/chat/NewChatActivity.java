/*
 * Lets the user pick participants and a name for a new chat, or reopen an existing one-to-one chat
 * when exactly one contact is picked. Text typed in the SearchView starts a user or group lookup
 * through ChatService. Events from ChatEventBus are routed by subscribeEvents to handlers that
 * update NewChatAdapter. The adapter calls back through onParticipantAdded and canAddParticipant,
 * which rebuild the chat name while autoFillEnabled is set. afterTextChanged uses textSetByCode to
 * tell edits made by the code from edits typed by the user. Subscriptions are added in onStart and
 * cleared in onStop, so events only reach this screen while it is started.
 */
package com.ui.activities.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.chat.ChatManager;
import com.chat.ChatService;
import com.chat.history.ChatHistoryView;
import com.chat.model.Attachment;
import com.chat.model.ParticipantInfo;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatFilterHolder;
import com.chat.wrapper.ChatHolder;
import com.chat.wrapper.EventHolder;
import com.framework.core.SwnDirect;
import com.framework.core.logging.Log;
import com.framework.core.session.ConfigRepository;
import com.framework.ui.UiModule;
import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own watcher for the chat-name field, as the listener for the user/group toggle, and
 * as the participant listener passed to the adapter.
 */
public class NewChatActivity extends AbstractLockScreenActivity implements TextWatcher, RadioGroup.OnCheckedChangeListener,
        NewChatAdapter.ParticipantChangeListener {
    NewChatAdapter adapter;

    /**
     * When true, setupViews hides both the search view and the search-type toggle, and onStart
     * skips its initial search.
     */
    protected boolean groupMode = false;

    private Toolbar toolbar;
    EditText chatNameField;
    private SearchView searchView;
    private RadioGroup searchTypeGroup;

    private ListView listView;

    /**
     * Chooses which ChatService lookup startSearch fires; it starts as a user search and is
     * switched by onCheckedChanged.
     */
    private boolean searchByContact = true;

    protected ConfigRepository session;

    /**
     * When this is null, or holds the session's own SIP endpoint, isSelfChat returns true.
     */
    ParticipantInfo pendingContact;
    /**
     * Read from the launching intent and walked by findExistingChat to reuse a one-to-one chat
     * instead of creating a new one.
     */
    private ArrayList<ChatHistoryView> existingChats;
    /**
     * Set by createChat; applyAction passes whether it is non-null as the last flag to
     * ChattingActivity.start.
     */
    private ArrayList<ParticipantInfo> preselectedContacts = null;
    io.reactivex.disposables.CompositeDisposable disposables;
    protected boolean multiSelect;

    /**
     * Raised just before the code itself writes to chatNameField, so that the next
     * afterTextChanged treats the edit as automatic and leaves autoFillEnabled alone.
     */
    private boolean textSetByCode;
    /**
     * While true, participant changes rewrite the chat name; an edit typed by the user turns it
     * off, and an empty field turns it back on.
     */
    protected boolean autoFillEnabled = true;

    /**
     * First and last name joined by a space; it is kept as the last entry of auto-filled names and
     * stripped before a new participant is appended.
     */
    private String userFullName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_new_chat);
        setTitle(R.string.direct_new_chat);

        // Must be set before userFullName is built below.
        session = SwnDirect.getInstance().sessionManager;

        existingChats = getIntent().getParcelableArrayListExtra("extra_exist_chats");

        // setupSearchView has to run before setupViews, because setupViews changes searchView's
        // visibility.
        setupToolbar();
        setupSearchView();

        // Created here so that subscribeEvents, called from onStart after onCreate, has a
        // container to add to.
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Must be set before setupViews, because it is passed to the adapter's constructor there.
        multiSelect = false;

        userFullName = String.format(Locale.US, "%s %s", session.getFirstName(), session.getLastName());

        setupViews();
    }

    @Override
    public void onResume() {
        // Keeps the shared resumed flag in step with this activity's visibility; onLockChanged
        // also updates it.
        UiModule.getInstance().core.resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        UiModule.getInstance().core.resumed = false;
        super.onPause();
    }

    final void setupViews() {
        chatNameField = findViewById(R.id.et_chat_name);
        chatNameField.addTextChangedListener(this);

        searchTypeGroup = findViewById(R.id.search_rbg);
        searchTypeGroup.setOnCheckedChangeListener(this);

        listView = findViewById(R.id.listView);
        adapter = new NewChatAdapter(this, this, multiSelect, groupMode);
        listView.setAdapter(adapter);

        // The name field starts disabled, and onParticipantAdded enables it only once more than
        // one participant is selected.
        setInputEnabled(false);

        // Both expressions test the same condition, so the search view and the toggle are shown or
        // hidden together; they are shown only for a self chat outside group mode.
        searchView.setVisibility(isSelfChat() && !groupMode ? View.VISIBLE : View.GONE);
        searchTypeGroup.setVisibility(!isSelfChat() || groupMode ? View.GONE : View.VISIBLE);
    }

    final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
    }

    final void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.findViewById(androidx.appcompat.R.id.search_plate)
                .setBackgroundResource(R.drawable.direct_sel_search);
        searchView.setOnClickListener(v -> expandSearchView(v));

        // Both submitting and every text change start a new lookup; returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                startSearch(query);
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                startSearch(newText);
                return false;
            }
        });
    }

    private void expandSearchView(View v) {
        searchView.setIconified(false);
    }

    /**
     * Only starts a lookup and returns nothing; the list changes separately when ChatFilterHolder
     * events arrive in onMatchedReceived.
     */
    private void startSearch(String query) {
        Log.getInstance().error("NewChatActivity", "NewChatActivity -> startSearchRequest, query =  isSearchByContact = " + searchByContact);
        if (searchByContact) {
            ChatService.startGetDirectUsers(this, query);
        } else {
            ChatService.startGetDirectGroups(this, query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.action_create) {
            // Passing null clears preselectedContacts, so a chat later opened by applyAction gets
            // false as its last flag.
            createChat((ArrayList) null);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With exactly one selected participant, an existing one-to-one chat is reused: its stored
     * name overrides the typed one and its id switches from creating to opening. For example,
     * picking one contact found in a two-tag chat of type 1 named "Team" opens that chat and
     * finishes. Picking two contacts always creates a new chat named from chatNameField.
     */
    protected final void createChat(ArrayList<ParticipantInfo> contacts) {
        preselectedContacts = contacts;
        List<ParticipantInfo> participants = adapter.getSelectedParticipants();

        String chatName;
        String chatId = null;
        if (participants.size() == 1) {
            ChatHistoryView existingChat = findExistingChat(participants.get(0));
            chatName = existingChat == null ? chatNameField.getText().toString() : existingChat.chatName;
            chatId = existingChat == null ? null : existingChat.chatId;

        } else {
            chatName = chatNameField.getText().toString();
        }

        // An empty name stops both paths, including reopening an existing chat whose stored name
        // is empty.
        if (TextUtils.isEmpty(chatName)) {
            Toast.makeText(this, R.string.direct_chat_name_empty, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // For a new chat the activity stays open here; applyAction finishes it when a ChatHolder
        // event with a conversation id is received.
        if (chatId == null && !participants.isEmpty()) {
            ChatManager.getInstance(getApplicationContext());
            ChatManager.createAndSend(chatName, participants);

        } else if (!participants.isEmpty()) {
            ChattingActivity.start(this, chatId, chatName, false, false);
            finish();
        }
    }

    /**
     * Events whose conversation id is null are ignored, and the screen stays open.
     */
    private void applyAction(ChatHolder holder) {
        if (holder.chat.conversation.id != null) {
            ChattingActivity.start(this, holder.chat.conversation.id, holder.chat.conversation.name, false,
                    preselectedContacts != null);
            finish();
        }
    }

    /**
     * Matches a chat of type 1 with exactly two tags, one of which equals the participant's SIP
     * endpoint. The first match in list order wins, and null sends createChat down the create
     * path.
     */
    private ChatHistoryView findExistingChat(ParticipantInfo participant) {
        for (ChatHistoryView chat : existingChats) {
            if (chat.chatType == 1 && chat.tags.size() == 2 &&
                    isMemberOf(participant, chat)) {
                return chat;
            }
        }

        return null;
    }

    /**
     * Uses tag.equals, so a participant with a null sipEndpoint never matches.
     */
    private static boolean isMemberOf(ParticipantInfo participant, ChatHistoryView chat) {
        for (String tag : chat.tags) {
            if (tag.equals(participant.sipEndpoint)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.direct_menu_new_chat, menu);

        return true;
    }

    /**
     * Drives the visibility of the search controls in setupViews and the initial search in
     * onStart.
     */
    final boolean isSelfChat() {
        ConfigRepository config = SwnDirect.getInstance().sessionManager;

        return pendingContact == null || pendingContact.sipEndpoint.equals(config.getSipEndpoint());
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeEvents();

        // Re-runs the current query each time the activity starts, so results are refreshed when
        // it returns to the foreground.
        if (searchView != null && isSelfChat() && !groupMode) {
            startSearch(searchView.getQuery().toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // clear disposes every subscription but keeps the container usable, so the next onStart
        // can add new ones.
        disposables.clear();
    }

    /**
     * Adds four subscriptions. Three listen on ChatEventBus, each keeping one event class, casting
     * to it, and delivering on the main thread. The fourth listens on the session event stream and
     * can finish the activity.
     */
    void subscribeEvents() {
        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) NewChatActivity::isMatchedEvent)
                .map(NewChatActivity::asMatchedEvent)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) NewChatActivity::ignoreErrorForDetails)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatFilterHolder>) this::onMatchedReceived, (io.reactivex.functions.Consumer<Throwable>) this::logError));

        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) NewChatActivity::isChatDetailsEvent)
                .map(NewChatActivity::asChatDetailsEvent)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) NewChatActivity::ignoreErrorForContacts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<EventHolder>) this::onChatDetailsReceived, (io.reactivex.functions.Consumer<Throwable>) this::logError));

        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) NewChatActivity::finishOnEvent)
                .map(NewChatActivity::dismissDialog)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) NewChatActivity::ignoreErrorForChats)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatHolder>) this::applyAction, (io.reactivex.functions.Consumer<Throwable>) this::logError));

        // Finishes the screen when the stream emits false while appConfig.isEnabled() is false;
        // the empty error consumer drops errors from this stream.
        disposables.add(SwnDirect.getInstance().sessionManager.eventStreamSubject.hide()
                .filter((io.reactivex.functions.Predicate<Boolean>) this::shouldSearch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) this::finishActivity, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    private static boolean isMatchedEvent(Object event) throws Exception {
        return event instanceof ChatFilterHolder;
    }

    private static ChatFilterHolder asMatchedEvent(Object event) throws Exception {
        return (ChatFilterHolder) event;
    }

    private static boolean isChatDetailsEvent(Object event) throws Exception {
        return event instanceof EventHolder;
    }

    private static EventHolder asChatDetailsEvent(Object event) throws Exception {
        return (EventHolder) event;
    }

    private static boolean finishOnEvent(Object event) throws Exception {
        return event instanceof ChatHolder;
    }

    private static ChatHolder dismissDialog(Object event) throws Exception {
        return (ChatHolder) event;
    }

    private boolean shouldSearch(Boolean signalTimedOut) throws Exception {
        return !signalTimedOut && !appConfig.isEnabled();
    }

    void logError(Throwable e) {
        e.getMessage();
    }

    /**
     * A hasMore event first reports a selected row other than row 0 through the adapter listener
     * and removes it from items, then resets the selection to -1. It then adds its filters to
     * adapter.contacts, skipping any that contains already finds. Any other event replaces the
     * matched items through setMatchedItems.
     */
    private void onMatchedReceived(ChatFilterHolder holder) {
        Log.getInstance().error("NewChatActivity", "NewChatManager -> onMatchedReceived ");
        // Rebuilt from the session on every result, so auto-filled names pick up the current
        // profile name.
        userFullName = String.format(Locale.US, "%s %s", session.getFirstName(), session.getLastName());
        if (holder.hasMore) {
            if (adapter.selectedPosition > 0 && adapter.items.size() > adapter.selectedPosition) {
                adapter.listener.onParticipantAdded(adapter.items.get(adapter.selectedPosition).name);
                adapter.items.remove(adapter.selectedPosition);
            }
            adapter.selectedPosition = -1;
            adapter.notifyDataSetChanged();

            List<ParticipantInfo> filters = holder.filters;
            if (filters != null) {
                for (ParticipantInfo contact : filters) {
                    if (!adapter.contacts.contains(contact)) {
                        adapter.contacts.add(contact);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        } else {
            adapter.setMatchedItems(holder.filters);
        }
    }

    /**
     * Replaces the adapter rows with the event's attachments and drops every checked item. Row 0
     * is the placeholder, which is why onMatchedReceived ignores selectedPosition 0.
     */
    private void onChatDetailsReceived(EventHolder holder) {
        List<Attachment> items = holder.event.attachments;
        adapter.checkedItems.clear();
        adapter.items.clear();
        // An empty item always comes first
        adapter.items.add(new Attachment());
        if (items != null) {
            adapter.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the name as the participants followed by the user's own name. With userFullName "U
     * V", adding "A" to an empty field gives "A, U V". Adding "B" then strips ", U V" and appends,
     * giving "A, B, U V".
     */
    @Override
    public void onParticipantAdded(String participant) {
        if (autoFillEnabled) {
            // Flagged before setText so that afterTextChanged keeps auto-fill on.
            textSetByCode = true;

            String chatName = chatNameField.getText().toString();
            if (chatName.isEmpty()) {
                chatName = String.format(Locale.US, "%s, %s", participant, userFullName);
            } else {
                chatName = chatName.replace(", " + userFullName, "");
                chatName = String.format(Locale.US, "%s, %s, %s", chatName, participant, userFullName);
            }
            chatNameField.setText(chatName);
        }
        // The field becomes editable only from the second participant on; a single participant
        // keeps the automatic name.
        if (adapter.getSelectedParticipants().size() > 1) {
            setInputEnabled(true);
        }
    }

    /**
     * Removes the first occurrence of info.name from an auto-filled name and tidies the commas
     * around it. With "A, U V", removing "A" leaves ", U V", then " U V" once the leading comma is
     * cut. Only the user's own name is left, so the field is cleared. Always returns true.
     */
    @Override
    public boolean canAddParticipant(ParticipantInfo info) {
        if (autoFillEnabled) {
            textSetByCode = true;
            String chatName = chatNameField.getText().toString().replaceFirst(Pattern.quote(info.name), "").replace(", ,", ", ").trim();
            if (chatName.startsWith(",")) {
                chatName = chatName.substring(1);
            } else if (chatName.endsWith(",")) {
                chatName = chatName.substring(0, chatName.length() - 1);
            }

            if (chatName.replace(userFullName, "").trim().isEmpty()) {
                chatName = "";
            }
            chatNameField.setText(chatName);
        }

        // Afterwards, one remaining participant locks the field and restarts the name from
        // scratch, while zero only locks and clears it. afterTextChanged switches auto-fill back
        // on for the empty field, so onParticipantAdded can refill it.
        if (adapter.getSelectedParticipants().size() == 1) {
            setInputEnabled(false);
            autoFillEnabled = true;
            chatNameField.setText("");
            onParticipantAdded(adapter.getSelectedParticipants().get(0).name);
        } else if (adapter.getSelectedParticipants().size() == 0) {
            setInputEnabled(false);
            autoFillEnabled = true;
            chatNameField.setText("");
        }
        return true;
    }


    protected final void setInputEnabled(boolean enabled) {
        chatNameField.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * One edit made by the code is absorbed by resetting textSetByCode; any other edit stops
     * auto-fill until the field is emptied. The caret is moved to the end after every change, so
     * it sits after the last name.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (textSetByCode) {
            textSetByCode = false;
        } else {
            autoFillEnabled = false;
        }
        chatNameField.setSelection(chatNameField.length());
        if (chatNameField.length() == 0){
            autoFillEnabled = true;
        }
    }


    /**
     * searchByContact is switched before any search starts, so the startSearch("") below uses the
     * new lookup type.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.user_rb) {
            searchView.setQueryHint(getString(R.string.direct_search_contact));
            searchByContact = true;
            searchView.setQuery("", true);

        } else if (checkedId == R.id.group_rb) {
            searchView.setQueryHint(getString(R.string.direct_search_groups));
            searchByContact = false;
            searchView.setQuery("", true);
        }
        startSearch("");
    }

    /**
     * Keeps the shared resumed flag false while the lock screen is active.
     */
    @Override
    public final void onLockChanged(boolean active) {
        super.onLockChanged(active);

        UiModule.getInstance().core.resumed = !active;
    }

    /**
     * The emitted value is ignored; any value that passes shouldSearch closes the screen.
     */
    private void finishActivity(Boolean timedOut) throws Exception {
        finish();
    }

    /**
     * The empty doOnError steps leave every stream error to the subscriber's logError.
     */
    private static void ignoreErrorForChats(Throwable e) throws Exception {
    }

    private static void ignoreErrorForContacts(Throwable e) throws Exception {
    }

    private static void ignoreErrorForDetails(Throwable e) throws Exception {
    }
}
