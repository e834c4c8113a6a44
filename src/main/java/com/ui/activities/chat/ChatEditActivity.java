/*
 * Edits an existing conversation. It loads the conversation by the id in the intent, pre-selects
 * every participant except the current user's own SIP endpoint, and lets the user rename it and
 * change its members. On save, the menu handler compares the adapter's selection with the loaded
 * set, updates the conversation's participant list in place and builds a system message. It then
 * sends the change through ChatManager or, for priority 1 chats that gain members, creates a new
 * chat. Bus events are filtered by type and handled on the main thread, and several of them close
 * the screen with a result intent describing what happened.
 */
package com.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.chat.ChatManager;
import com.chat.ChatRepository;
import com.chat.ChatService;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatFlagHolder;
import com.chat.wrapper.ChatInfoRef;
import com.chat.wrapper.ChatMetaHolder;
import com.chat.wrapper.ChatSelection;
import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.StringUtils;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChatEditActivity extends NewChatActivity {

    /**
     * Read from the "extra_chat_id" intent extra; loadChat uses it to fetch the conversation.
     */
    private String chatId;
    /**
     * Conversation being edited; saving overwrites its name and edits its participants list in
     * place.
     */
    private Conversation chat;
    /**
     * Participants present at load time, minus the current user. Save compares the adapter's
     * selection against this set to find who was added and who was removed.
     */
    private Set<ParticipantInfo> selectedUsers;
    /**
     * SIP user names of the same participants, passed to ChatService to refresh their online
     * status.
     */
    private Set<String> userIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_edit_chat);
        setTitle(R.string.direct_edit_chat);
        setupToolbar();
        setupSearchView();

        disposables = new io.reactivex.disposables.CompositeDisposable();
        // autoFillEnabled starts off here and is switched on only by canAddParticipant, for
        // priority 1 chats.
        multiSelect = true;
        autoFillEnabled = false;

        chatId = getIntent().getStringExtra("extra_chat_id");

        // Must run before the lines below, which read chat, selectedUsers, groupMode and
        // pendingContact.
        loadChat();
        setupViews();
        if (!isSelfChat() || groupMode) {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(getString(R.string.direct_chat_edit_activity_info_title));
        }
        chatNameField.setText(chat.name);

        // For priority 0 chats the name field is editable only in a self chat; other priorities
        // leave the input state untouched here.
        if (chat.priority == 0) {
            setInputEnabled(isSelfChat());
        }

        // After this, edits to the name field no longer reach this activity's TextWatcher
        // callbacks.
        chatNameField.removeTextChangedListener(this);
        // The keyboard is forced open only if the field is enabled and actually takes focus.
        if (chatNameField.isEnabled() && chatNameField.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        adapter.setParticipants(new ArrayList<>(selectedUsers));
        // Non-group chats show the organizer found by loadChat; group chats get none.
        adapter.organizer = groupMode ? null : pendingContact;

        // The adapter's matched list is emptied unless the current user is the organizer and the
        // adapter is writable.
        if (!adapter.isOrganizerSelf() || adapter.isReadOnly) {
            adapter.matchedList.clear();
        }

        adapter.hasLoaded = false;
        adapter.notifyDataSetChanged();

        ChatService.startUpdateOnlineStatus(this, new ArrayList<String>(userIds));
    }

    private void loadChat() {
        ConfigRepository session = SwnDirect.getInstance().sessionManager;
        // groupMode is true only for priority 2 chats.
        chat = ChatRepository.loadChatById(chatId);
        groupMode = chat.priority == 2;

        // The sets are rebuilt on every call, so a reload from onChatStateChanged replaces the old
        // baseline instead of merging into it.
        selectedUsers = new HashSet<>();
        userIds = new HashSet<>();
        for (Participant participant : chat.participants) {
            // Matching on the SIP endpoint keeps the current user out of both sets, while their
            // entry stays in chat.participants.
            if (!participant.info.sipEndpoint.equals(session.getSipEndpoint())) {
                selectedUsers.add(participant.info);
                userIds.add(participant.info.sipUserName);
            }
            
            // If several participants are ORGANIZER, the last one found becomes pendingContact.
            if (!groupMode && participant.role.equals(Participant.Role.ORGANIZER))
                pendingContact = participant.info;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.direct_menu_edit_chat, menu);
        // Save is shown only for self chats outside group mode.
        menu.findItem(R.id.action_save).setVisible(isSelfChat() && !groupMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // An empty name saves nothing and only shows a toast.
            if (!chatNameField.getText().toString().isEmpty()) {
                // Update participants and chat name
                final List<ParticipantInfo> selected = adapter.getSelectedParticipants();

                // Example: baseline {A,B,C} and selection [A,C,D] give excluded [B] here and added
                // [D] below.
                final ArrayList<ParticipantInfo> excludedUsers = new ArrayList<>();
                for (ParticipantInfo user : selectedUsers) {
                    if (!selected.contains(user)) excludedUsers.add(user);
                }

                final ArrayList<ParticipantInfo> addedUsers = filterNewUsers(selected);

                final String chatName = chatNameField.getText().toString();
                // Compared before the next line overwrites the old name.
                boolean updateMessageRequired = !chat.name.equals(chatName);
                chat.name = chatName;
                // The loop breaks right after removing the entry, because advancing the for-each
                // iterator after a structural change would throw ConcurrentModificationException.
                for (Participant participant : chat.participants) {
                    if (participant.role.equals(Participant.Role.ORGANIZER)) {
                        chat.participants.remove(participant);
                        break;
                    }
                }

                // Each excluded user loses only their first matching entry, with the same early
                // break, and ChatManager is then told about the removal.
                for (ParticipantInfo removedUser : excludedUsers) {
                    for (Participant participant : chat.participants) {
                        if (participant.info.equals(removedUser)) {
                            chat.participants.remove(participant);
                            break;
                        }
                    }
                    ChatManager.getInstance(getApplicationContext());
                    ChatManager.removeParticipantFromChat(chat, removedUser);
                }

                // New members always get the PARTICIPANT role.
                for (ParticipantInfo addedUser : addedUsers) {
                    chat.participants.add(new Participant(addedUser, Participant.Role.PARTICIPANT));
                }

                String message = buildChangeMessage(excludedUsers, addedUsers, updateMessageRequired);

                // A priority 1 chat that gains members is not updated in place; a new chat is
                // created instead. With calls enabled it holds the added users plus the old
                // baseline, and the result asks for a call on start. Otherwise createChat gets
                // null and the result is RESULT_CANCELED.
                if (chat.priority == 1 && !addedUsers.isEmpty()) {

                    if (appConfig.isCallEnabled()) {
                        addedUsers.addAll(selectedUsers);
                        createChat(addedUsers);
                        Intent data = new Intent();
                        data.putExtra("key_new_call_on_start", true);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        createChat((ArrayList<ParticipantInfo>) null);
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                } else if (!addedUsers.isEmpty() || !excludedUsers.isEmpty()) {
                    ChatManager.updateChatMembers(this.chat, selected, message, true);
                } else if (updateMessageRequired) {
                    ChatManager.updateChatMembers(this.chat, selected, message, false);
                }

                // The name is always returned; the added and removed lists are included only when
                // non-empty.
                Intent data = new Intent();
                data.putExtra("key_chat_name", chatNameField.getText().toString());
                if (addedUsers.size() > 0) data.putParcelableArrayListExtra("key_added_users", addedUsers);
                if (excludedUsers.size() > 0) data.putParcelableArrayListExtra("key_removed_users", excludedUsers);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(this, R.string.direct_chat_name_empty, Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected final void subscribeEvents() {
        super.subscribeEvents();

        // Each of the four subscriptions listens to the shared bus on the computation scheduler,
        // keeps one event type, delivers on the main thread and routes errors to logError. Because
        // all of them go into disposables, they can be cleared together.
        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatInfoRef)
                .map(event -> (ChatInfoRef) event)
                .doOnError(error -> {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatUpdatedEvent -> ChatEditActivity.this.onChatUpdated(chatUpdatedEvent), ChatEditActivity.this::logError));

        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatMetaHolder)
                .map(event -> (ChatMetaHolder) event)
                .doOnError(error -> {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(membershipChangedEvent -> ChatEditActivity.this.onMemberChanged(membershipChangedEvent),
                        ChatEditActivity.this::logError));

        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatSelection)
                .map(event -> (ChatSelection) event)
                .doOnError(error -> {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatDetailsEvent -> ChatEditActivity.this.onChatStateChanged(chatDetailsEvent),
                        ChatEditActivity.this::logError));

        disposables.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Predicate<Object>) event -> event instanceof ChatFlagHolder)
                .map(event -> (ChatFlagHolder) event)
                .doOnError(error -> {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gsmCallEvent -> ChatEditActivity.this.onCallAccepted(gsmCallEvent),
                        ChatEditActivity.this::logError));
    }

    /**
     * Events without a user list are ignored. Otherwise the adapter is reset to the baseline
     * participants before the statuses are applied.
     */
    private void onChatUpdated(ChatInfoRef chatInfo) {
        if (chatInfo.info.users != null) {
            adapter.setParticipants(new ArrayList<>(selectedUsers));
            adapter.updateParticipantStatus(chatInfo.info.users);
        }
    }

    /**
     * Only error code 1 for this conversation's id closes the screen, reporting the chat as locked
     * under its current name.
     */
    private void onMemberChanged(ChatMetaHolder chatMetaHolder) {
        Chat chatCollection = chatMetaHolder.chat;
        if (chatCollection.error != null && chatCollection.error.code == 1) {
            if (chatCollection.conversation.id.equals(chat.id)) {
                Intent data = new Intent();
                data.putExtra("key_chat_name", chat.name);
                data.putExtra("key_is_locked", true);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * The event's name field carries the chat id, selected means deleted, and muted triggers a
     * reload; one event can do both.
     */
    private void onChatStateChanged(ChatSelection chatDetailsEvent) {
        String chatId = chatDetailsEvent.name;
        boolean deleted = chatDetailsEvent.selected;
        boolean muted = chatDetailsEvent.muted;

        // Reloading rebuilds selectedUsers and userIds, and the online-status refresh then uses
        // the new ids.
        if (chatId.equals(this.chat.id) && muted) {
            loadChat();
            ChatService.startUpdateOnlineStatus(this, new ArrayList<String>(userIds));
        }

        if (chatId.equals(chat.id) && deleted) {
            Intent data = new Intent();
            data.putExtra("key_is_chat_deleted", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Only an enabled flag closes the screen, reporting the accepted call.
     */
    private void onCallAccepted(ChatFlagHolder gsmCallEvent) {
        if (gsmCallEvent.enabled) {
            Intent data = new Intent();
            data.putExtra("key_gsm_call_accepted", true);
            setResult(ChatEditActivity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Starts with the user's first and last name. The removed and added name lists are joined with
     * ", " and inserted into their string resources, and any empty part becomes "". Example: added
     * [Ann, Cy] and removed [] give the name, the added text containing "Ann, Cy", and a trailing
     * empty slot. The result is "" when nothing changed and the name is the same.
     */
    private String buildChangeMessage(List<ParticipantInfo> excludedUsers, List<ParticipantInfo> addedUsers, boolean updateMessageRequired) {
        String message = String.format(Locale.US, "%s %s", session.getFirstName(), session.getLastName());
        String excludeMessage = "";
        for (ParticipantInfo removedUser : excludedUsers) {
            if (excludeMessage.isEmpty()) excludeMessage = removedUser.name;
            else excludeMessage = String.format(Locale.US, "%s, %s", excludeMessage, removedUser.name);
        }
        // "" is the fallback passed to getStringOrDefault, and the result is cleared anyway when
        // no one was removed.
        String removeString = StringUtils.getStringOrDefault(this, R.string.direct_removed_from_chat, "", excludeMessage);
        if (excludeMessage.isEmpty()) removeString = "";

        String addMessage = "";
        for (ParticipantInfo addedUser : addedUsers) {
            if (addMessage.isEmpty()) addMessage = addedUser.name;
            else addMessage = String.format(Locale.US, "%s, %s", addMessage, addedUser.name);
        }
        String addString = StringUtils.getStringOrDefault(this, R.string.direct_added_to_chat, "", addMessage);
        if (addMessage.isEmpty()) addString = "";

        String modifyMessage = "";

        if (!addedUsers.isEmpty() || !excludedUsers.isEmpty()) {
            modifyMessage = String.format(Locale.US, "%s %s %s", message, addString, removeString);
        } else if (updateMessageRequired) {
            modifyMessage = String.format(Locale.US, "%s %s", message,
                    getString(R.string.direct_updated_chat_info));
        }
        return modifyMessage;
    }

    /**
     * Keeps selected users missing from the baseline; contains() depends on ParticipantInfo's
     * equals and hashCode.
     */
    private ArrayList<ParticipantInfo> filterNewUsers(List<ParticipantInfo> selected) {
        ArrayList<ParticipantInfo> addedUsers = new ArrayList<>();
        for (ParticipantInfo selectedUser : selected) {
            if (!selectedUsers.contains(selectedUser)) {
                addedUsers.add(selectedUser);
            }
        }
        return addedUsers;
    }

    /**
     * Only re-enables the name field and does not call the base implementation.
     */
    @Override
    public final void onParticipantAdded(String participantName) {
        setInputEnabled(true);
    }

    /**
     * In priority 1 chats, members from the baseline can't be toggled off; the call returns false
     * after a toast.
     */
    @Override
    public final boolean canAddParticipant(ParticipantInfo participant) {

        if (chat.priority == 1 && selectedUsers.contains(participant)) {
            Toast.makeText(this, "You can't remove " + participant.name + " from this chat", Toast.LENGTH_LONG).show();
            return false;
        }

        // When exactly one participant is selected in a priority 1 chat, the name field is
        // disabled and cleared and autofill is turned on. The base onParticipantAdded then
        // receives that participant's name, bypassing this class's override.
        if (chat.priority == 1 && adapter.getSelectedParticipants().size() == 1) {
            setInputEnabled(false);
            autoFillEnabled = true;
            chatNameField.setText("");
            super.onParticipantAdded(adapter.getSelectedParticipants().get(0).name);
        }

        return true;
    }
}
