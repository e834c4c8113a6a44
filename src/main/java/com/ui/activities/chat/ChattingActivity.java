/*
 * Shows one chat's message list with a text composer, and runs the group call tied to that chat by
 * switching between the list and a call dashboard fragment. Intent extras supply the chat id,
 * title, lock flag and call organizer; onResume then subscribes to a shared event bus whose typed
 * events reload messages, refresh lock and badge state and feed per-participant call states into
 * callStatuses, and onPause clears those subscriptions. A call starts in startGroupCall or is
 * joined from onCallClicked, both through startCallUi, and ends in onCallFinished, which resets
 * inCall, organizerEndpoint and callStatuses. When organizerEndpoint equals the user's own SIP
 * endpoint, this screen invites, redials and broadcasts participant states; otherwise it takes
 * participant states from the call manager. Read progress lives in each item's muted flag and is
 * reported back as the user scrolls.
 */
package com.ui.activities.chat;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.ChatConstants;
import com.chat.ChatManager;
import com.chat.ChatRepository;
import com.chat.history.ChatSummary;
import com.chat.model.CallInfo;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.chat.model.StatusInfo;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatFlagHolder;
import com.chat.wrapper.ChatMessageListHolder;
import com.chat.wrapper.ChatMetaHolder;
import com.chat.wrapper.ChatRoomRef;
import com.chat.wrapper.ChatSelection;
import com.chat.wrapper.ChatStateHolder;
import com.store.ChatStore;
import com.galtavel.FileUtils;
import com.framework.core.SwnDirect;
import com.framework.core.call.ChatCallManager;
import com.framework.core.sip.ConnectionState;
import com.framework.core.logging.Log;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.chat.ChatStates;
import com.framework.core.util.StringUtils;
import com.framework.ui.AlertMessage;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.common.recycler_view.EmptyViewRecyclerView;
import com.framework.ui.dialog.DialogUtils;
import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.observables.ConnectableObservable;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class ChattingActivity extends AbstractLockScreenActivity implements TextWatcher {
    /**
     * Keys shared by intent extras, saved instance state, the result from ChatEditActivity and the
     * default preferences; a key has to match on both the writing and the reading side, so
     * renaming one breaks that hand-off.
     */
    private static final String KEY_GSM_CALL_ACCEPTED = "key_gsm_call_accepted";
    private static final String KEY_IS_CHAT_DELETED = "key_is_chat_deleted";
    private static final String KEY_ADDED_USERS = "key_added_users";
    private static final String KEY_REMOVED_USERS = "key_removed_users";
    private static final String KEY_CALL_ORGANIZER_ENDPOINT = "key_call_organizer_endpoint";
    private static final String EXTRA_CHAT_ID = "extra_chat_id";
    private static final String KEY_SCROLL_POSITION = "key_scroll_position";
    private static final String KEY_CALL_STATUSES = "key_call_statuses";
    private static final String KEY_NEW_CALL_ON_START = "key_new_call_on_start";
    private static final String KEY_CHAT_NAME = "key_chat_name";
    private static final String KEY_CHAT_ID = "key_chat_id";
    private static final String KEY_IS_LOCKED = "key_is_locked";
    private static final String KEY_DISCONNECT = "key_disconnect";
    private static final String TAG_CALL_FRAGMENT = "tag_call_fragment";
    /**
     * Request codes that onActivityResult uses to tell the chat editor, gallery picker and camera
     * results apart.
     */
    private static final int CHAT_EDIT_REQUEST_CODE = 3407;
    private static final int SELECT_PICTURE_REQUEST_CODE = 3408;
    private static final int CAPTURE_PICTURE_REQUEST_CODE = 3409;
    /**
     * Context menu group ids that let onContextItemSelected tell the image-quality menu from the
     * gallery/camera menu, since both menus reuse item ids starting at 0.
     */
    private static final int QUALITY_MENU_GROUP_ID = 23456;
    private static final int PHOTO_MENU_GROUP_ID = 23457;

    /**
     * Null when no call is active. When it equals the user's own SIP endpoint this device
     * organizes the call, which turns on invites, redials and status broadcasts throughout the
     * class.
     */
    public String organizerEndpoint;
    public String chatId;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private Conversation chatInfo;
    private boolean isLocked;
    private Dialog confirmDialog;
    private String chatName;
    private EmptyViewRecyclerView messageList;
    private LinearLayoutManager layoutManager;
    private ChatAdapter adapter;
    private EditText messageInput;
    private View sendButton;
    private ImageView attachIcon;
    private ImageView qualityIcon;
    /**
     * Image waiting to be sent: set by the gallery result or before launching the camera, then
     * replaced by the compressed copy once a quality is picked.
     */
    private Uri mediaUri;
    private long callStartTime;
    private Toolbar toolbar;
    private Menu optionsMenu;
    private ImageView callIcon;
    /**
     * Marks that a call is active for this chat even while the dashboard fragment is hidden;
     * onCallClicked, onBackPressed and updateCallIcon all branch on it.
     */
    private boolean inCall = false;
    /**
     * Set back to true on every resume so the first message load after resuming jumps to the first
     * unread item; scrollToFirstUnread clears it.
     */
    private boolean autoScroll = true;
    /**
     * Index of the first unread message found by scrollToFirstUnread, or -1. scrollToPosition
     * resets it to -1 as soon as it is called, so the value is only good until the next scroll.
     */
    private int lastUnreadIndex = -1;
    private TextView callBadge;
    private ConfigRepository userSession;
    private Handler uiHandler;
    private ChatCallManager callManager;
    /**
     * Per-participant call state keyed by SIP endpoint. It is written to the saved-instance
     * bundle, replaced with a new map when a call ends, and sent whole to the chat by updateCallUI
     * when this device organizes.
     */
    HashMap<String, CallInfo> callStatuses = new HashMap<>();
    private Dialog disconnectDialog;
    /**
     * Debounces read receipts: each scheduleReadReceipt cancels the pending one before posting a
     * new one, and onDestroy drops any still waiting.
     */
    private Handler scrollHandler = new Handler();
    /**
     * Holds the delayed redials of failed participants so onCallFinished can cancel them all at
     * once.
     */
    private Handler retryHandler = new Handler();
    /**
     * Runs badgePoller every two seconds while the activity is resumed.
     */
    private Handler pollHandler = new Handler();
    /**
     * Set only when this instance starts a group call; onDestroy then ends the call through
     * appConfig.
     */
    private boolean groupCallStarted;
    /**
     * Source of the lock stream: TRUE while a call UI is up, FALSE otherwise. As a BehaviorSubject
     * it replays its latest value to the switchMap in onCreate.
     */
    private final io.reactivex.subjects.BehaviorSubject<Boolean> callStateSubject = io.reactivex.subjects.BehaviorSubject.createDefault(Boolean.FALSE);
    /**
     * Latest summary of this chat; a flags value of 2 changes how the call button and the edit
     * action behave.
     */
    private ChatSummary currentChat;
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * True while the user is reading older messages (scrolled up or the input lost focus); it
     * stops new chat events from jumping the list to the bottom.
     */
    private boolean autoScrollBlocked;

    /**
     * Connection of the replayed lock stream, made in onCreate and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable subscription;
    private io.reactivex.disposables.Disposable chatChangesSubscription;
    private ScrollTracker scrollTracker;
    /**
     * Replays the most recent lock value, so a subscriber to lockStream gets the current state at
     * once instead of waiting for the next change.
     */
    private ConnectableObservable<Boolean> lockObservable;

    /**
     * Reads the chat identity from the launching intent, wires the list and adapter, and then
     * either schedules a new group call or re-enters an existing one. The delayed start runs only
     * on a fresh create, so a recreated activity does not place the call a second time.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_chatting);
        callManager = SwnDirect.getInstance().connectivityHelper;
        userSession = SwnDirect.getInstance().sessionManager;
        uiHandler = new Handler();
        toolbar = ((Toolbar) findViewById(R.id.chatting_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.direct_ic_arrow_back_white_24dp);

        fragmentManager = getSupportFragmentManager();
        final Intent intent = getIntent();
        chatName = intent.getStringExtra(KEY_CHAT_NAME);
        setTitle(chatName);
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        chatId = intent.getStringExtra(KEY_CHAT_ID);
        isLocked = intent.getBooleanExtra(KEY_IS_LOCKED, false);
        organizerEndpoint = intent.getStringExtra(KEY_CALL_ORGANIZER_ENDPOINT);
        currentChat = ChatRepository.loadMessageWithLastCallAction(chatId);
        // Only summaries whose author equals this chatId get past onChatSummaryUpdated; the
        // subscription lasts until onDestroy, not just while resumed.
        chatChangesSubscription = ChatStore.observeChatChanges()
            .subscribe((io.reactivex.functions.Consumer<ChatSummary>) this::onChatSummaryUpdated, io.reactivex.internal.functions.Functions.emptyConsumer());

        adapter = new ChatAdapter(this);
        // Stable ids let the RecyclerView keep item views across the full notifyDataSetChanged
        // calls that replaceMessages and badgePoller make.
        adapter.setHasStableIds(true);
        messageList = (EmptyViewRecyclerView) findViewById(R.id.chatting_recycler);
        layoutManager = new LinearLayoutManager(this);

        messageList.setLayoutManager(layoutManager);
        messageList.setEmptyView(findViewById(R.id.empty_view));
        messageList.setAdapter(adapter);
        // Every scroll may bring unread messages into view, so each one asks scheduleReadReceipt
        // to check and, if needed, debounce a read receipt.
        messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                super.onScrolled(recyclerView, deltaX, deltaY);
                scheduleReadReceipt();
            }
        });
        // With no saved state this scrolls to the last message; after a recreate it restores the
        // saved position and call statuses.
        restoreState(savedInstanceState);
        if (savedInstanceState == null && intent.getBooleanExtra(KEY_NEW_CALL_ON_START, false)) {
            // The one-second delay gives the screen time to settle before startCallUi shows the
            // dashboard and placeshe call.
            uiHandler.postDelayed(this::startGroupCall, 1000L);
        } else if (organizerEndpoint != null) {
            // A non-null organizer endpoint in the intent means a call is already running, so the
            // screen opens straight into the call view.
            inCall = true;
            startCallUi();
        }

        // Publish the call/lock state stream and connect it right away
        Observable observable = callStateSubject.switchMap(this::connectionState).startWith(Boolean.FALSE);
        // While callStateSubject holds TRUE the stream emits TRUE; once it holds FALSE, switchMap
        // follows lockController.lockStates and turns each of its values into FALSE. The leading
        // FALSE plus replay(1) give every subscriber a value at once.
        lockObservable = observable.replay(1);
        subscription = lockObservable.connect();
    }

    @Override
    public final Observable<Boolean> lockStream() {
        return lockObservable.hide();
    }

    /**
     * Chooses the inner stream for switchMap: a single TRUE during a call, or lock-controller
     * emissions mapped to FALSE otherwise.
     */
    private ObservableSource connectionState(Boolean active) throws Exception {
        if (active) {
            return Observable.just(Boolean.TRUE);
        }
        return lockController.lockStates.map(o -> Boolean.FALSE);
    }

    /**
     * Reused instance receiving a new chat or call request. Unlike onCreate it only enters the
     * call view when not already in a call, and dismisses the pending call confirmation first so
     * the user is not asked again.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chatName = intent.getStringExtra(KEY_CHAT_NAME);
        setTitle(chatName);

        chatId = intent.getStringExtra(KEY_CHAT_ID);
        isLocked = intent.getBooleanExtra(KEY_IS_LOCKED, false);
        organizerEndpoint = intent.getStringExtra(KEY_CALL_ORGANIZER_ENDPOINT);
        currentChat = ChatRepository.loadMessageWithLastCallAction(chatId);

        if (intent.getBooleanExtra(KEY_NEW_CALL_ON_START, false)) {
            uiHandler.postDelayed(this::startGroupCall, 1000L);
        } else if (organizerEndpoint != null && !inCall) {
            inCall = true;
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            startCallUi();
        }
    }

    /**
     * Saves the last fully visible row and the call status map. If no row is fully visible the
     * saved position is -1, which restoreState then turns into a scroll to the last message.
     */
    public void onSaveInstanceState(Bundle outState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
        outState.putInt(KEY_SCROLL_POSITION, layoutManager.findLastCompletelyVisibleItemPosition());
        outState.putSerializable(KEY_CALL_STATUSES, callStatuses);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate has already called restoreState with the same bundle, so the saved
     * scroll is posted again once views are restored.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Launches the chat screen for a given chat; newCallOnStart asks onCreate or onNewIntent to
     * start a group call one second after opening.
     */
    static void start(Context context, String chatId, String chatName,
        boolean isLocked, boolean newCallOnStart) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent = intent.putExtra(KEY_CHAT_ID, chatId);
        intent = intent.putExtra(KEY_CHAT_NAME, chatName);
        intent = intent.putExtra(KEY_IS_LOCKED, isLocked);
        intent = intent.putExtra(KEY_NEW_CALL_ON_START, newCallOnStart);
        context.startActivity(intent);
    }

    /**
     * Re-opens the chat under ChatConstants.FirstValue in the app's first task. The organizer
     * endpoint extra is never null: it is the summary's subtitle, or an empty string when no
     * summary is found.
     */
    public static void startInTask(Context context) {
        ChatSummary summary = ChatRepository.loadMessageWithLastCallAction(ChatConstants.FirstValue);
        Intent intent = new Intent(context, ChattingActivity.class)
            .putExtra(KEY_CHAT_ID, ChatConstants.FirstValue)
            .putExtra(KEY_CHAT_NAME, ChatConstants.SecondValue)
            .putExtra(KEY_IS_LOCKED, false)
            .putExtra(KEY_CALL_ORGANIZER_ENDPOINT, summary == null ? "" : summary.subtitle);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        tasks.get(0).startActivity(context, intent, null);
    }

    /**
     * Keeps currentChat in step with the store and redraws the call icon; showChat is passed as
     * true only while the dashboard is not showing.
     */
    private void onChatSummaryUpdated(ChatSummary summary) {
        if (!chatId.equals(summary.author)) {
            return;
        }
        currentChat = summary;
        updateCallIcon(!isCallFragmentShown());
    }

    /**
     * getInt yields 0 when the key is missing; -1 from a saved bundle or the fresh-start default
     * both mean "scroll to the last message".
     */
    private void restoreState(Bundle savedInstanceState) {
        int scrollPosition = -1;
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(KEY_SCROLL_POSITION);
            callStatuses = (HashMap<String, CallInfo>) savedInstanceState
                .getSerializable(KEY_CALL_STATUSES);
        }
        scrollToPosition(scrollPosition);
    }

    private void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Reads the unread count from the store; at 0 the badge text is cleared and the view is
     * removed from layout rather than showing "0".
     */
    private void updateBadge() {
        int count = ChatStore.getUnreadCount(chatId);
        boolean visible = count > 0;
        TextView badge = (TextView) toolbar.findViewById(R.id.badge_txt);
        badge.setText(visible ? String.valueOf(count) : "");
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are looked up here, so messageInput, sendButton and attachIcon are null until the
     * first onStart; onResume relies on them already being set.
     */
    public void onStart() {
        super.onStart();
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        messageInput = (EditText) findViewById(R.id.chatting_message_input);
        messageInput.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        attachIcon = ((ImageView) findViewById(R.id.attach_icon));
        attachIcon.setOnClickListener(this::showAttachMenu);
        qualityIcon = (ImageView) findViewById(R.id.hidden_quality_icon);
        // Both icons open context menus; qualityIcon is never clicked by the user and is opened
        // from code after an image is chosen.
        registerForContextMenu(attachIcon);
        registerForContextMenu(qualityIcon);
        sendButton = findViewById(R.id.chatting_btn_send);
        sendButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        attachIcon.setVisibility(isLocked ? View.GONE : View.VISIBLE);
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * Opens the gallery/camera menu that onCreateContextMenu builds for the attach icon.
     */
    private void showAttachMenu(View v) {
        attachIcon.showContextMenu();
    }

    /**
     * Keeps the menu and the call button's views so updateCallIcon and setCallBadge can change
     * them later; before this runs, optionsMenu is null and those methods do nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.direct_menu_chatting, menu);
        View layout = menu.findItem(R.id.action_call).getActionView();
        layout.setOnClickListener(this::onCallClicked);
        callIcon = (ImageView) layout.findViewById(R.id.chat_call_menu_icon);
        callBadge = (TextView) layout.findViewById(R.id.chat_call_menu_icon_badge);
        boolean showChat = !isCallFragmentShown();
        updateCallIcon(showChat);
        if (isCallFragmentShown()) {
            refreshCallBadge();
        }
        // Returning false for a locked chat keeps the menu hidden; applyLockState calls
        // invalidateOptionsMenu so this runs again when the lock flag changes.
        return !isLocked;
    }

    /**
     * Call button with three cases: a visible dashboard is hidden to return to the chat, a hidden
     * running call is shown again, and otherwise a call is joined or started, but only while the
     * SIP client is online.
     */
    private void onCallClicked(View arg0) {
        if (isLocked) {
            return;
        }
        // Going back to messages: the dashboard is hidden on the back stack, the first unread item
        // is highlighted and scrolled to, read receipts are rechecked after layout, and the call
        // badge is cleared.
        if (isCallFragmentShown()) {
            updateCallIcon(true);
            Fragment callFragment = fragmentManager.findFragmentByTag(TAG_CALL_FRAGMENT);
            if (callFragment != null) {
                fragmentManager.beginTransaction().hide(callFragment).addToBackStack(null).commitAllowingStateLoss();
            }
            refreshAdapter();
            scrollToPosition(lastUnreadIndex);
            uiHandler.post(this::scheduleReadReceipt);
            setCallBadge(0);
            return;
        }
        if (inCall) {
            refreshCallBadge();
            startCallUi();
            updateCallIcon(false);
            return;
        }
        if (SwnDirect.getInstance().locationProvider.sipClient.getState() == ConnectionState.STATE_ONLINE) {
            // A summary with flags 2 means there is a call to join: its subtitle becomes the
            // organizer, a join ("1") is sent for that endpoint alone, and inCall is set so the
            // start branch below is skipped.
            if (currentChat != null && currentChat.flags == 2 && !inCall) {
                organizerEndpoint = currentChat.subtitle;
                notifyInvitees(Arrays.asList(
                    new Participant(new ParticipantInfo(organizerEndpoint),
                        Participant.Role.PARTICIPANT)), "1", organizerEndpoint);
                hangupParticipant(0);
                inCall = true;
                startCallUi();
                updateCallIcon(false);
            }
            if (!inCall) {
                // With more than two participants the user confirms first, for example five
                // members give "Place call to 5 members?"; two or fewer start straight away.
                if (chatInfo.participants.size() > 2) {
                    int size = chatInfo.participants.size();
                    String message = StringUtils
                        .getStringOrDefault(this, R.string.direct_chat_call_confirmation,
                        "Place call to " + size + " members?", String.valueOf(size));
                    confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle((CharSequence) null)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.direct_yes, this::onCallConfirmed)
                        .setNegativeButton(R.string.direct_no, null)
                        .create();
                    confirmDialog.show();
                    return;
                } else {
                    startGroupCall();
                }
            }
        }
    }

    /**
     * Edit action: when the chat has flags 2, the user is the chat organizer and someone else
     * organizes the call, editing is refused with a toast; otherwise ChatEditActivity opens for a
     * result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            if (currentChat != null && currentChat.flags == 2) {
                if (chatInfo.organizer != null && chatInfo.organizer.info.sipEndpoint
                    .equals(userSession.getSipEndpoint()) && organizerEndpoint != null && !organizerEndpoint
                    .equals(userSession.getSipEndpoint())) {
                    Toast.makeText(this, R.string.direct_cant_midify_chat, Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }
            }

            Intent intent = new Intent(this, ChatEditActivity.class);
            intent.putExtra(EXTRA_CHAT_ID, chatId);
            startActivityForResult(intent, CHAT_EDIT_REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Icon choice in priority order: show-chat while the dashboard is visible, disabled when
     * locked or offline, active during a call, disconnected for a flags-2 chat, plain call
     * otherwise.
     */
    private void updateCallIcon(boolean showChat) {
        if (optionsMenu == null) {
            return;
        }
        if (!showChat) {
            callIcon.setImageResource(R.drawable.direct_icon_show_chat);
            return;
        }
        if (isLocked || SwnDirect.getInstance().locationProvider.sipClient.getState() != ConnectionState.STATE_ONLINE) {
            callIcon.setImageResource(R.drawable.direct_icon_chat_call_disabled);
            return;
        }
        if (inCall) {
            callIcon.setImageResource(R.drawable.direct_icon_chat_call_active);
            return;
        }
        if (currentChat != null && currentChat.flags == 2) {
            callIcon.setImageResource(R.drawable.direct_icon_chat_call_disconected);
            return;
        }
        callIcon.setImageResource(R.drawable.direct_icon_chat_call);
    }

    /**
     * A hidden fragment stays in the manager, so being present is not enough; it has to be visible
     * too.
     */
    private boolean isCallFragmentShown() {
        Fragment callFragment = fragmentManager.findFragmentByTag(TAG_CALL_FRAGMENT);
        return callFragment != null && !callFragment.isHidden();
    }

    /**
     * Brings the call into view: allows the window over the lock screen, shows the dashboard,
     * re-opens the chat task after 200 ms, and moves the lock stream into the in-call TRUE state.
     */
    private void startCallUi() {
        UiModule.getInstance();
        UiListener.showOverLockScreen(this);
        showCallFragment();
        uiHandler.postDelayed(this::openCallUi, 200L);
        callStateSubject.onNext(Boolean.TRUE);
    }

    private void openCallUi() {
        startInTask(this);
    }

    /**
     * Adds the dashboard on first use and only un-hides it afterwards, so the fragment and its
     * call list survive switching back to the chat. Each change goes on the back stack, which
     * popAllFragments later unwinds.
     */
    private void showCallFragment() {
        Fragment callFragment = fragmentManager.findFragmentByTag(TAG_CALL_FRAGMENT);
        if (callFragment == null) {
            CallDashboardFragment dashboardFragment = new CallDashboardFragment();
            int container = R.id.container;
            // commitAllowingStateLoss lets this run from delayed handler posts even after the
            // activity's state has been saved.
            fragmentManager.beginTransaction().replace(container, dashboardFragment, TAG_CALL_FRAGMENT)
                .addToBackStack(null).commitAllowingStateLoss();
        } else if (callFragment.isHidden()) {
            fragmentManager.beginTransaction().show(callFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    private void onCallConfirmed(DialogInterface dialog, int which) {
        startGroupCall();
    }

    /**
     * Starts a call organized by this device; the inCall guard makes repeated taps or the delayed
     * start a no-op once a call is up.
     */
    private void startGroupCall() {
        if (!inCall) {
            startCallUi();
            updateCallIcon(false);
            appConfig.startCall().subscribe(
                (io.reactivex.functions.Consumer<Integer>) ChattingActivity::onCallStarted,
                (io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onCallStartError);
            groupCallStarted = true;

            // Invites every other participant ("0") and records each one in callStatuses with no
            // call id yet.
            notifyInvitees(chatInfo.participants, "0", userSession.getSipEndpoint());
            Calendar c = Calendar.getInstance();
            callStartTime = c.getTimeInMillis();
            // Start time goes to preferences as well as the field, so onCallFinished can work out
            // the duration even if the activity was recreated meanwhile.
            userSession.setLong("call_start_time", callStartTime);
            autoScrollBlocked = false;
            String username = userSession.getFirstName() + " " + userSession.getLastName();
            String message = StringUtils.getStringOrDefault(this, R.string.direct_group_call_message,
                username + " started a group call", username);
            // Posts the "started a group call" notice into the chat as message type 4 with a
            // StatusInfo of 2, the same type onCallFinished uses for its end notice.
            ChatManager
                .sendMessageToChat(chatId, message, 4, new StatusInfo(2), null, -1L);
            organizerEndpoint = userSession.getSipEndpoint();
            inCall = true;
        }
    }

    private static void onCallStarted(Integer it) throws Exception {

    }

    private static void onCallStartError(Throwable e) throws Exception {

    }

    /**
     * Registers participants for a call and sends the invite or join. Offline, it shows a dialog
     * and changes nothing. The user's own endpoint is skipped, and the Set collapses duplicate
     * endpoints into one invite.
     */
    private void notifyInvitees(List<Participant> participants, String action,
        String senderEndpoint) {
        if (!isNetworkAvailable()) {
            showMessageDialog(getString(R.string.direct_log));
        } else {
            Set<String> endPoint = new HashSet<>();

            for (Participant user : participants) {
                if (!user.info.sipEndpoint.equals(userSession.getSipEndpoint())) {
                    CallInfo callInfo;
                    endPoint.add(user.info.sipEndpoint);
                    if (callStatuses.containsKey(user.info.sipEndpoint)) {
                        callInfo = (CallInfo) callStatuses.get(user.info.sipEndpoint);
                    } else {
                        callInfo = new CallInfo(chatInfo.id);
                    }

                    // Existing entries are reset rather than replaced, so a re-invited participant
                    // keeps fields such as retryCounter.
                    callInfo.callId = -1;
                    callInfo.callState = 0;
                    callInfo.displayName = user.info.sipEndpoint;
                    callInfo.userName = user.info.name;
                    callStatuses.put(callInfo.displayName, callInfo);
                }
            }

            // Action "0" places a call to all collected endpoints; action "1" joins the call run
            // by senderEndpoint. Any other value only updates callStatuses.
            if ("0".equals(action)) {
                callManager
                    .performChatCall(chatInfo.id, chatInfo.name, endPoint);
            }

            if ("1".equals(action)) {
                callManager
                    .performChatCallJoin(senderEndpoint, chatInfo.id, chatInfo.name);
            }
        }
    }

    /**
     * Attaches listeners and event-bus subscriptions that onPause removes; together they decide
     * what the screen reacts to while in the foreground.
     */
    public void onResume() {
        UiModule.getInstance().core.resumed = true;
        super.onResume();
        scrollTracker = new ScrollTracker(this);
        messageList.addOnScrollListener(scrollTracker);
        messageList.setOnTouchListener(this::hideKeyboardOnTouch);
        messageInput.setOnFocusChangeListener(this::onMessageFocusChanged);
        messageInput.setOnTouchListener(this::onInputTouched);
        messageInput.addTextChangedListener(this);
        sendButton.setOnClickListener(this::sendMessage);
        applyLockState();

        // Messages are requested only when the chat is on; the reply arrives as a
        // ChatMessageListHolder on the first pipeline below.
        if (isChatConnected()) {
            autoScroll = true;
            ChatManager.loadMessagesInChat(chatId);
            updateBadge();
        }

        // Message-list pipeline, all on the main thread: replace the items, possibly highlight the
        // first unread, reload chat info, check read receipts and the call badge, then scroll.
        // scrollToLoaded must come before scrollToUnread, since it sets the index that
        // scrollToUnread passes on.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::isMessagesLoaded)
            .map(ChattingActivity::asMessagesLoaded)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::logMessagesLoadError)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::replaceMessages)
            .doOnNext((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::scrollToLoaded)
            .doOnNext((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::onChatInfoLoaded)
            .doOnNext((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::checkReadReceipts)
            .doOnNext((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::updateCallBadgeOnLoad)
            .subscribe((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::scrollToUnread,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Chat-change pipeline: recheck the lock, reload messages and refresh the unread badge on
        // every event, and scroll to the bottom only when the user is not reading older messages.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::isChatMessageEvent)
            .map(ChattingActivity::asChatMessageEvent)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::logChatMessageError)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext((io.reactivex.functions.Consumer<ChatMetaHolder>) this::onChatLockChanged)
            .doOnNext((io.reactivex.functions.Consumer<ChatMetaHolder>) this::markChatRead)
            .doOnNext((io.reactivex.functions.Consumer<ChatMetaHolder>) this::refreshBadgeOnEvent)
            .filter((io.reactivex.functions.Predicate<ChatMetaHolder>) this::shouldProcessEvent)
            .subscribe((io.reactivex.functions.Consumer<ChatMetaHolder>) this::scrollToBottomOnEvent,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // A finished upload triggers a reload so the sent image appears in the list.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::isFileUploadEvent)
            .map(ChattingActivity::asFileUploadEvent)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onUploadError)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<ChatStateHolder>) this::onFileUploaded,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Per-call state updates from the SIP side; onCallStateChanged ignores them when no call
        // is active.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::isCallStateEvent)
            .map(ChattingActivity::asCallStateEvent)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onCallError)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<ChatRoomRef>) this::onCallStateChanged,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Participant states reported by the call manager; applyAction uses them only when this
        // device is not the organizer.
        compositeDisposable.add(callManager.participantStates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<ChatStates>) this::applyAction,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Chat deleted or muted notices for this chat.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::isChatActionEvent)
            .map(ChattingActivity::asChatActionEvent)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onChatError)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<ChatSelection>) this::handleChatAction,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Flag events; an enabled flag hangs up the current call.
        compositeDisposable.add(ChatEventBus.observe()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .filter((io.reactivex.functions.Predicate<Object>) ChattingActivity::finishOnEvent)
            .map(ChattingActivity::asChatFlagEvent)
            .doOnError((io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onChannelError)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<ChatFlagHolder>) this::handleChannelEvent,
                (io.reactivex.functions.Consumer<Throwable>) this::handleError));

        // Only FALSE values pass, and only while appConfig does not block calls; each one hangs up
        // and closes the screen.
        compositeDisposable.add(SwnDirect.getInstance().sessionManager.eventStreamSubject.hide()
            .filter((io.reactivex.functions.Predicate<Boolean>) this::isCallAllowed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<Boolean>) this::onChatClosed, io.reactivex.internal.functions.Functions.emptyConsumer()));

        // The dashboard is still up after returning to the foreground, so the chat task is
        // re-opened after 200 ms as in startCallUi.
        if (isCallFragmentShown()) {
            uiHandler.postDelayed(this::openCallUiLater, 200L);
        }

        // The flag is consumed before the dialog is shown, so each stored disconnect shows the
        // dialog once.
        if (userSession.defaultPrefs.getBoolean(KEY_DISCONNECT, false)) {
            userSession.setBoolean(KEY_DISCONNECT, false);
            showDisconnectDialog();
        }
        pollHandler.post(badgePoller);

        // Local broadcast that shows the disconnect dialog while resumed; onPause unregisters it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(disconnectReceiver,
            new IntentFilter("action_chat_disconnected"));
    }

    private void onChatClosed(Boolean it) throws Exception {
        hangUp();
        finish();
    }

    /**
     * Returns false so the list still scrolls normally; the touch only closes the keyboard.
     */
    private boolean hideKeyboardOnTouch(@SuppressWarnings("unused") View view, MotionEvent event) {
        InputMethodManager inputManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(messageList.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Losing focus blocks auto-scroll and gaining it lifts the block, so new messages jump to the
     * bottom only while the user is typing.
     */
    private void onMessageFocusChanged(View v, boolean hasFocus) {
        autoScrollBlocked = !hasFocus;
    }

    /**
     * Scrolls to the newest message when the input is touched; returning false lets the EditText
     * still take focus and place the cursor.
     */
    private boolean onInputTouched(View v, MotionEvent event) {
        scrollToPosition(-1);
        return false;
    }

    /**
     * Every two seconds, items whose sender field still holds the PENDING ordinal get a value
     * resolved by the store from their priority. It re-posts itself until onPause removes it from
     * pollHandler.
     */
    private Runnable badgePoller = new Runnable() {
        public void run() {
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ChatSummary chat = adapter.getItem(i);
                    if (chat.sender == Chat.MessageStatus.PENDING.ordinal()) {
                        chat.sender = ChatStore.resolveStatus(chat.priority);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            pollHandler.postDelayed(this, 2000L);
        }
    };

    /**
     * Fires on the "action_chat_disconnected" local broadcast registered in onResume.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            showDisconnectDialog();
        }
    };

    private void openCallUiLater() {
        startInTask(this);
    }

    /**
     * Swaps the adapter contents for the freshly loaded list and redraws every row.
     */
    private void replaceMessages(ChatMessageListHolder e) throws Exception {
        List<ChatSummary> messages = e.messages;
        Log.getInstance().error("ChattingAdapter", "ChattingAdapter -> ------- replaceAll -------");
        adapter.items.clear();
        adapter.items.addAll(messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * autoScroll is true only for the first load after a resume, so later reloads keep the user's
     * place instead of jumping to the first unread.
     */
    private void scrollToLoaded(ChatMessageListHolder event) throws Exception {
        List<ChatSummary> messages = event.messages;
        if (autoScroll) {
            scrollToFirstUnread(messages);
        }
    }

    private void checkReadReceipts(ChatMessageListHolder e) throws Exception {
        scheduleReadReceipt();
    }

    private void updateCallBadgeOnLoad(ChatMessageListHolder e) throws Exception {
        if (isCallFragmentShown()) {
            refreshCallBadge();
        }
    }

    private void scrollToUnread(ChatMessageListHolder e) throws Exception {
        scrollToPosition(lastUnreadIndex);
    }

    /**
     * Reloads the chat record after each message load; an id of null means the chat is gone and
     * the screen closes. For priority 1 the user's own "First Last" is cut from the name and
     * commas become spaces, so "Ann Lee,Bob Ray" for user Ann Lee gives "Bob Ray".
     */
    private void onChatInfoLoaded(ChatMessageListHolder event) throws Exception {
        chatInfo = ChatRepository.loadChatById(chatId);
        if (chatInfo.id == null) {
            finish();
            return;
        }

        if (chatInfo.priority == 1) {
            String str =
                String.format(Locale.US, "%s %s", userSession.getFirstName(), userSession.getLastName());
            chatName = chatInfo.name.replaceFirst(str, "").replace(",", " ").trim();
        } else {
            chatName = chatInfo.name;
        }
        setTitle(chatName);
    }

    private void onFileUploaded(ChatStateHolder event) {
        Log.getInstance()
            .error("ChattingActivity", "ChattingActivity -> onFileUploaded");
        ChatManager.loadMessagesInChat(chatId);
    }

    /**
     * Takes participant states from the call manager. The organizer already has them from
     * onCallStateChanged, so it returns early. States for another chat are dropped by the uri
     * check.
     */
    private void applyAction(ChatStates action) {
        CallInfo callInfo;

        if ((organizerEndpoint != null) && (organizerEndpoint.equals(userSession.getSipEndpoint()))) {
            return;
        }
        List<CallInfo> calls = new ArrayList<>();

        String state = action.chatId;
        for (String user : action.states.keySet()) {
            callInfo = new CallInfo(state);
            callInfo.displayName = user;
            callInfo.callState = action.states.get(user);
            calls.add(callInfo);
        }

        for (CallInfo call : calls) {
            if (call.uri.equals(chatId)) {
                call.userName = resolveDisplayName(call.displayName);
                // New endpoints are added to the map, but existing entries are left unchanged; the
                // dashboard still gets the fresh CallInfo.
                if (!callStatuses.containsKey(call.displayName)) {
                    callStatuses.put(call.displayName, call);
                }
                updateCallUI(call);
            }
        }
    }

    /**
     * A selected flag for this chat means the chat was deleted: the user is told, the call is hung
     * up and the screen closes. A muted flag only reloads chatInfo.
     */
    private void handleChatAction(ChatSelection action) {
        String uri = action.name;
        if ((uri.equals(chatId)) && (action.selected)) {
            Toast.makeText(this, R.string.direct_chat_channel_deleted, Toast.LENGTH_LONG).show();
            hangUp();
            finish();
        } else {
            if ((uri.equals(chatId)) && (action.muted)) {
                chatInfo = ChatRepository.loadChatById(chatId);
            }
        }
    }

    private void handleChannelEvent(ChatFlagHolder action) {
        if (action.enabled) {
            hangUp();
        }
    }

    /**
     * Organizer cleanup: hangs up every participant that already has a call id, leaving out the
     * user's own entry, then calls hangupParticipant with 0.
     */
    private void hangupPendingCalls() {
        for (String call : callStatuses.keySet()) {
            if (callStatuses.get(call).callId != -1 && !callStatuses.get(call).displayName
                .equals(userSession.getSipEndpoint())) {
                hangupParticipant(callStatuses.get(call).callId);
            }
        }
        hangupParticipant(0);
    }

    private void hangupParticipant(int callId) {
        appConfig.hangupCall(callId).subscribe(
                (io.reactivex.functions.Consumer<Integer>) ChattingActivity::onEndCallAck,
                (io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onEndCallError);
    }

    private static void onEndCallAck(Integer it) throws Exception {

    }

    private static void onEndCallError(Throwable e) throws Exception {

    }

    private CallDashboardFragment getCallFragment() {
        return (CallDashboardFragment) fragmentManager.findFragmentByTag(TAG_CALL_FRAGMENT);
    }

    /**
     * Merges one SIP call update into callStatuses, redials failed invites for the organizer, ends
     * the call when the organizer's leg drops, and forwards the state to the dashboard.
     */
    private void onCallStateChanged(ChatRoomRef action) {
        Log.getInstance()
            .error("ChattingActivity", "onCallStateChanged callId = " + action.type);
        // A null organizer means no active call, so stray updates cannot create entries.
        if (organizerEndpoint == null) {
            return;
        }

        CallInfo call;
        // Entries are keyed by the endpoint parsed from the remote id, matching the keys that
        // notifyInvitees and applyAction use.
        String endpoint = CallInfo.parseUserName(action.chatId);
        if (callStatuses.containsKey(endpoint)) {
            call = callStatuses.get(endpoint);
        } else {
            call = new CallInfo(chatInfo.id);
            callStatuses.put(endpoint, call);
        }
        call.remoteId = action.chatId;
        call.callState = action.position;
        call.mediaState = action.unreadCount;
        call.callId = action.type;
        call.displayName = endpoint;
        call.userName = resolveDisplayName(endpoint);

        // State 6 with media state 408 or 480 counts as a failed leg that may be redialled.
        boolean failed = (call.callState == 6) &&
            ((call.mediaState == 408) || (call.mediaState == 480));

        // Only the organizer redials, at most three times per participant: with retryCounter at 0,
        // 1 or 2 the state becomes 7, the counter rises and a redial is queued 10 seconds later;
        // at 3 the state stays 6.
        if ((organizerEndpoint.equals(userSession.getSipEndpoint())) && (failed)
            && (call.retryCounter < 3)) {

            call.callState = 7;
            call.retryCounter += 1;
            Log.getInstance().error("ChattingActivity", "retryCall");
            // The lambda holds the map entry itself, so redialFailedCall checks the call id it has
            // when the timer fires.
            retryHandler.postDelayed(() -> redialFailedCall(call), 10000L);
        }

        // If the leg in state 6 is the organizer's own endpoint, the whole call is hung up on this
        // device.
        boolean organizerDisconnected = (organizerEndpoint.equals(call.displayName))
            && (call.callState == 6);
        if (organizerDisconnected) {
            hangUp();
        }

        updateCallUI(call);

        // State 5 makes the organizer hang up all pending legs.
        if (call.callState == 5) {
            if ((organizerEndpoint != null) && (organizerEndpoint
                .equals(userSession.getSipEndpoint()))) {
                hangupPendingCalls();
            }
        }
    }

    /**
     * Passes one participant's state to the dashboard if it exists; as organizer it also sends the
     * full status map to the chat, so other members see every participant's state.
     */
    private void updateCallUI(CallInfo call) {
        Log.getInstance().error("ChattingActivity", "updateCallUI");
        CallDashboardFragment fragment = getCallFragment();

        if (fragment != null) {
            fragment.onCallUpdated(call);
        }

        if ((organizerEndpoint != null) && (organizerEndpoint
            .equals(userSession.getSipEndpoint()))) {
            Chat chat = new Chat();
            chat.conversation = chatInfo;
            ChatManager.sendMessageWithParams(chat, organizerEndpoint, callStatuses);
        }
    }

    /**
     * Runs 10 seconds after a failed leg. It does nothing if chat is disabled or the dashboard or
     * its adapter are gone, and otherwise re-invites only the first dashboard row with the same
     * call id whose media state is not 200.
     */
    private void redialFailedCall(CallInfo call) {
        if ((!appConfig.isChatEnabled()) || (getCallFragment() == null) || (
            getCallFragment().adapter == null)) {
            return;
        }

        for (CallInfo remote : getCallFragment().adapter.calls) {

            if ((remote.callId == call.callId) && (remote.mediaState != 200)) {
                List<Participant> users = new ArrayList<>();
                Participant user = new Participant();
                ParticipantInfo info = new ParticipantInfo();
                info.sipEndpoint = call.displayName;
                info.name = call.userName;
                user.info = info;
                users.add(user);

                notifyInvitees(users, "0", userSession.getSipEndpoint());
                hangupParticipant(0);
                return;
            }
        }
    }

    /**
     * Chat is on for this user (the server's event stream setting); messages load only then.
     */
    private boolean isChatConnected() {
        return userSession.isEventStream();
    }

    /**
     * The name CallDashboardFragment calls when the call ends.
     */
    final void onCallFinished2() {
        onCallFinished();
    }

    /**
     * Ends the call on this device. The organizer hangs up, then posts an end notice with start
     * time and duration. Every device then resets call state, removes the dashboard and sets the
     * lock stream back to FALSE.
     */
    public final void onCallFinished() {
        Log.getInstance().error("ChattingActivity", "onCallFinished()");
        if ((organizerEndpoint != null) && (organizerEndpoint
            .equals(userSession.getSipEndpoint()))) {

            hangupParticipant(0);

            // The start time is read from preferences, so a recreated activity still measures from
            // when the call began.
            callStartTime = userSession.defaultPrefs.getLong("call_start_time", 0L);

            StatusInfo info = new StatusInfo(3);

            long diff = Calendar.getInstance().getTimeInMillis() - callStartTime;

            // The duration is formatted as a date in GMT so no zone offset is added: 125000 ms
            // gives "02:05", and 3725000 ms, above one hour minus a millisecond, gives "01:02:05".
            String pattern = diff > 3599999L ? "HH:mm:ss" : "mm:ss";
            Date date = new Date(diff);
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            info.details = formatter.format(date);

            Date d = new Date(callStartTime);
            // The start time goes out in GMT with the zone name, so all readers see the same
            // value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            info.message = sdf.format(d);

            String message = StringUtils
                .getStringOrDefault(this, R.string.direct_call_ended,
                "Call ended.\nStarted " + info.message + "\nDuration " + info.details,
                info.message, info.details);

            ChatManager
                .sendMessageToChat(chatId, message, 4, info,
                    null, -1L);

            organizerEndpoint = null;
        }
        // Shared teardown for organizer and participant alike.
        inCall = false;
        updateCallIcon(true);
        Fragment callFragment = fragmentManager.findFragmentByTag(TAG_CALL_FRAGMENT);
        if (callFragment != null) {
            // commitNow removes the fragment at once, so isCallFragmentShown already returns false
            // for the calls below and for updateCallIcon.
            fragmentManager.beginTransaction().remove(callFragment).commitNow();
        }
        popAllFragments();
        refreshAdapter();
        setCallBadge(0);
        appConfig.clearCallState();
        // Drops queued redials so none fire after the call has ended.
        retryHandler.removeCallbacksAndMessages(null);
        UiModule.getInstance();
        UiListener.clearLockScreenFlags(this);

        autoScrollBlocked = false;
        organizerEndpoint = null;
        callStatuses = new HashMap<>();
        // Switches lockStream back to following the lock controller.
        callStateSubject.onNext(Boolean.FALSE);
    }

    /**
     * Name for an endpoint: first a chat participant's name, then one from the store, and finally
     * the endpoint string itself, so the result is never null unless the id was.
     */
    private String resolveDisplayName(String id) {
        if ((chatInfo != null) && (chatInfo.participants != null)) {
            for (Participant p : chatInfo.participants) {
                if (p.info.sipEndpoint.equals(id)) {
                    return p.info.name;
                }
            }
        }

        String profileName = ChatStore.findDisplayName(id);
        return profileName != null ? profileName : id;
    }

    /**
     * Any connection change may enable or disable calling, so the icon is redrawn; going online
     * also rebinds all rows.
     */
    @Override
    public void onSessionEvent(ConnectionState event) {
        super.onSessionEvent(event);
        boolean showChat = !isCallFragmentShown();
        updateCallIcon(showChat);
        if (event == ConnectionState.STATE_ONLINE) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the menu for whichever icon opened it: two photo sources for the attach icon, four
     * quality levels for the hidden quality icon. Item ids equal their positions, and
     * onContextItemSelected switches on those ids.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        int id = v.getId();
        if (id == R.id.attach_icon) {
            menu.add(PHOTO_MENU_GROUP_ID, 0, 0, R.string.direct_gallery);
            menu.add(PHOTO_MENU_GROUP_ID, 1, 1, R.string.direct_camera);
        } else if (id == R.id.hidden_quality_icon) {
            menu.add(QUALITY_MENU_GROUP_ID, 0, 0, R.string.direct_low_quality);
            menu.add(QUALITY_MENU_GROUP_ID, 1, 1, R.string.direct_medium_quality);
            menu.add(QUALITY_MENU_GROUP_ID, 2, 2, R.string.direct_high_quality);
            menu.add(QUALITY_MENU_GROUP_ID, 3, 3, R.string.direct_original_quaility);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Quality choice sends mediaUri after compression; photo-source choice opens the gallery or
     * camera, whose result later brings the quality menu up.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == QUALITY_MENU_GROUP_ID) {
            // The display name is read before compressing, so the upload keeps the name of the
            // picked file; when the provider gives none, the URI's last path segment is used.
            Uri originalUri = mediaUri;
            String originalName = null;
            Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    originalName =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            if (originalName == null) {
                originalName = originalUri.getLastPathSegment();
            }
            // Low, medium, high and original pass 8, 4, 2 and 1 to compressImage.
            switch (item.getItemId()) {
                case 0:
                    mediaUri = FileUtils.compressImage(this, mediaUri, 8);
                    break;
                case 1:
                    mediaUri = FileUtils.compressImage(this, mediaUri, 4);
                    break;
                case 2:
                    mediaUri = FileUtils.compressImage(this, mediaUri, 2);
                    break;
                case 3:
                    mediaUri = FileUtils.compressImage(this, mediaUri, 1);
                    break;
                default:
                    break;
            }
            // A null result from compression is reported as a file that is too large, and nothing
            // is sent.
            if (mediaUri == null) {
                showMessageDialog(getString(R.string.direct_file_is_too_large));
            } else {
                ChatManager.sendImage(chatId, mediaUri, originalName);
                ChatManager.loadMessagesInChat(chatId);
            }

            return true;
        } else if (item.getGroupId() == PHOTO_MENU_GROUP_ID) {
            switch (item.getItemId()) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.direct_select_picture)),
                        SELECT_PICTURE_REQUEST_CODE);
                    break;
                case 1:
                    // Without a camera the user gets a dialog instead of an intent that nothing
                    // could handle.
                    if (getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        // The target URI is kept in mediaUri before capture, because the camera
                        // result is handled without reading the returned intent.
                        mediaUri = FileUtils.createImageUri(this);
                        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cameraIntent.putExtra("output", mediaUri);
                        startActivityForResult(cameraIntent, CAPTURE_PICTURE_REQUEST_CODE);
                    } else {
                        showMessageDialog(getString(R.string.direct_no_camera));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Handles the chat editor's result first and then the image results; the chat editor branches
     * are checked in order, so an extra earlier in the chain wins over later ones.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new-call and accepted-call extras both hang up the call, posted so it runs after
        // this callback returns.
        if ((requestCode == CHAT_EDIT_REQUEST_CODE) && (resultCode == RESULT_OK) && (data
            .hasExtra(KEY_NEW_CALL_ON_START))) {
            uiHandler.post(this::hangUp);
        } else if ((requestCode == CHAT_EDIT_REQUEST_CODE) && (resultCode == RESULT_OK) && (data
            .hasExtra(KEY_GSM_CALL_ACCEPTED))) {
            uiHandler.post(this::hangUp);
        } else {
            if ((requestCode == CHAT_EDIT_REQUEST_CODE) && (resultCode == RESULT_OK) && (data
                .hasExtra(KEY_IS_CHAT_DELETED))) {
                Toast.makeText(this, R.string.direct_chat_channel_deleted, Toast.LENGTH_LONG).show();
                hangUp();
                finish();
            } else {
                // Plain save: applies the new title and lock flag, and adds new members to
                // chatInfo and to callStatuses with no call id.
                if ((requestCode == CHAT_EDIT_REQUEST_CODE) && (resultCode == RESULT_OK)) {
                    setTitle(data.getStringExtra(KEY_CHAT_NAME));
                    isLocked = data.getBooleanExtra(KEY_IS_LOCKED, false);
                    List<ParticipantInfo> newUsers = null;
                    if (data.hasExtra(KEY_ADDED_USERS)) {
                        newUsers = data.getParcelableArrayListExtra(KEY_ADDED_USERS);
                        for (ParticipantInfo participant : newUsers) {
                            chatInfo.participants
                                .add(new Participant(participant, Participant.Role.PARTICIPANT));
                            CallInfo callInfo = new CallInfo(chatInfo.id);
                            callInfo.callId = -1;
                            callInfo.displayName = participant.sipEndpoint;
                            callInfo.userName = participant.name;
                            callStatuses.put(participant.sipEndpoint, callInfo);
                        }
                    }

                    List<ParticipantInfo> removedUsers = null;
                    if (data.hasExtra(KEY_REMOVED_USERS)) {
                        removedUsers = data.getParcelableArrayListExtra(KEY_REMOVED_USERS);
                    }

                    // Only the organizer, during a call, invites the added members and asks the
                    // dashboard to hang up the removed ones that have entries.
                    if ((organizerEndpoint != null) && (organizerEndpoint
                        .equals(userSession.getSipEndpoint())) && (inCall)) {
                        if ((newUsers != null) && (newUsers.size() > 0)) {
                            List<Participant> users = new ArrayList<>();
                            for (ParticipantInfo user : newUsers) {
                                users.add(new Participant(user, Participant.Role.PARTICIPANT));
                            }
                            notifyInvitees(users, "0", userSession.getSipEndpoint());
                        }
                        if ((removedUsers != null) && (removedUsers.size() > 0)) {
                            CallDashboardFragment fragment = getCallFragment();
                            for (ParticipantInfo user : removedUsers) {
                                if (callStatuses.containsKey(user.sipEndpoint)) {
                                    if (fragment != null) {
                                        fragment.onHangup(
                                            callStatuses.get(user.sipEndpoint).callId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if ((requestCode == SELECT_PICTURE_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // With multiple selection the first clip item is used; otherwise the single data URI.
            if (data.getClipData() != null) {
                mediaUri = data.getClipData().getItemAt(0).getUri();
            } else if (data.getData() != null) {
                mediaUri = data.getData();
            }
            // The quality menu opens after 500 ms rather than during the result callback.
            uiHandler.postDelayed(this::showQualityMenuForPicked, 500L);
        }

        if ((requestCode == CAPTURE_PICTURE_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            uiHandler.postDelayed(this::showQualityMenuForCaptured, 500L);
        }
    }

    private void showQualityMenuForPicked() {
        qualityIcon.showContextMenu();
    }

    private void showQualityMenuForCaptured() {
        qualityIcon.showContextMenu();
    }

    /**
     * Ending goes through the dashboard; when it is not present nothing happens.
     */
    private void hangUp() {
        Log.getInstance().error("ChattingActivity", "hangupConferenceCall");
        if (getCallFragment() != null) {
            getCallFragment().hangupConferenceCall();
        }
    }

    /**
     * Undoes onResume: event-bus subscriptions are cleared, which keeps the container usable for
     * the next resume, and listeners, the poller and the receiver are removed.
     */
    public void onPause() {
        UiModule.getInstance().core.resumed = false;
        super.onPause();
        compositeDisposable.clear();
        messageList.setOnTouchListener(null);
        messageInput.setOnFocusChangeListener(null);
        messageInput.removeTextChangedListener(this);
        sendButton.setOnClickListener(null);
        messageList.removeOnScrollListener(scrollTracker);
        pollHandler.removeCallbacksAndMessages(null);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(disconnectReceiver);
    }

    /**
     * Drops adapter subscriptions and deletes temp files whenever the screen leaves view.
     */
    public void onStop() {
        super.onStop();
        toolbar.setNavigationOnClickListener(null);
        if (adapter != null) {
            if (adapter.subscriptions != null) {
                adapter.subscriptions.clear();
            }
            FileUtils.deleteTempFiles();
        }
    }

    /**
     * The file cache is cleared only when finishing, so a configuration change keeps it. The lock
     * connection and summary subscription end here because they were made in onCreate.
     */
    public void onDestroy() {
        if (isFinishing()) {
            FileUtils.clearCache();
        }
        scrollHandler.removeCallbacksAndMessages(null);
        subscription.dispose();
        chatChangesSubscription.dispose();
        // Only the instance that called startGroupCall ends the call here.
        if (groupCallStarted) {
            appConfig.endCall()
                .subscribe(
                    (io.reactivex.functions.Consumer<Integer>) ChattingActivity::onHangupComplete,
                    (io.reactivex.functions.Consumer<Throwable>) ChattingActivity::onHangupError);
        }

        super.onDestroy();

    }

    private static void onHangupError(Throwable e) throws Exception {

    }

    private static void onHangupComplete(Integer it) throws Exception {

    }

    /**
     * During a call the user must confirm. Confirming hangs up but leaves the screen open;
     * otherwise fragment back-stack entries are unwound before the default back handling runs.
     */
    public void onBackPressed() {
        if (inCall) {
            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle((CharSequence) null)
                .setMessage(getString(R.string.direct_do_u_want_hangup))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.direct_yes), this::onHangupConfirmed)
                .setNegativeButton(getString(R.string.direct_no), null)
                .create();
            dialog.show();
        } else {
            popAllFragments();
            super.onBackPressed();
        }
    }

    /**
     * Pops one entry at a time until the back stack is empty, so each show and hide recorded by
     * the call UI is undone.
     */
    private void popAllFragments() {
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    private static boolean isChatActionEvent(Object event) throws Exception {
        return event instanceof ChatSelection;
    }

    private static ChatSelection asChatActionEvent(Object event) throws Exception {
        return (ChatSelection) event;
    }

    /**
     * Shared error callback for every event-bus subscription; it only logs the message.
     */
    private void handleError(Throwable message) {
        Log.getInstance().error("ChattingActivity", "ChattingActivity -> errorHandler error = "
            + message.getMessage());
        message.getMessage();
    }

    /**
     * Non-cancelable so the user has to acknowledge with OK.
     */
    private void showMessageDialog(String message) {
        androidx.appcompat.app.AlertDialog dialog =
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle((CharSequence) null).setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.direct_ok), null).create();
        dialog.show();
    }

    private void onHangupConfirmed(DialogInterface arg0, int arg1) {
        hangUp();
    }

    /**
     * True for a connected or connecting network; with no active network the invites are not sent.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    /**
     * Scroll listener that holds the activity weakly, so the list does not keep a finished
     * activity alive through it.
     */
    static final class ScrollTracker extends RecyclerView.OnScrollListener {
        private final WeakReference<ChattingActivity> activityRef;

        @Override
        public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
            super.onScrolled(recyclerView, deltaX, deltaY);
            ChattingActivity activity = activityRef.get();
            if (activity != null) {
                // Scrolling up blocks auto-scroll; any other scroll, including a downward one,
                // lifts the block.
                activity.autoScrollBlocked = deltaY < 0;
            }
        }

        private ScrollTracker(ChattingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    private static boolean isMessagesLoaded(Object event) throws Exception {
        return event instanceof ChatMessageListHolder;
    }

    private static ChatMessageListHolder asMessagesLoaded(Object event) throws Exception {
        return (ChatMessageListHolder) event;
    }

    private static void logMessagesLoadError(Throwable e) throws Exception {
        Log.getInstance().error("ChattingActivity", "ChattingActivity -> MessagesLoadedEvent error");
    }

    private static boolean isChatMessageEvent(Object event) throws Exception {
        return event instanceof ChatMetaHolder;
    }

    private static ChatMetaHolder asChatMessageEvent(Object event) throws Exception {
        return (ChatMetaHolder) event;
    }

    private static void logChatMessageError(Throwable e) throws Exception {
        Log.getInstance().error("ChattingActivity", "ChattingActivity -> ChatMessageEvent - onError");
    }

    /**
     * Rereads the lock from the store on each chat event and updates the input controls, menu and
     * call to match.
     */
    private void onChatLockChanged(ChatMetaHolder event) throws Exception {
        isLocked = ChatStore.isChatLocked(chatId);
        Log.getInstance()
            .error("ChattingActivity", "ChattingActivity -> ChatMessageEvent - isChatLocked = "
                + isLocked);
        applyLockState();
    }

    /**
     * Any chat event reloads the list, which reaches the message-list pipeline in onResume.
     */
    private void markChatRead(ChatMetaHolder event) throws Exception {
        ChatManager.loadMessagesInChat(chatId);
    }

    private void refreshBadgeOnEvent(ChatMetaHolder event) throws Exception {
        updateBadge();
    }

    /**
     * Lets the scroll-to-bottom through only while the user is not reading older messages.
     */
    private boolean shouldProcessEvent(ChatMetaHolder event) throws Exception {
        return !autoScrollBlocked;
    }

    private void scrollToBottomOnEvent(ChatMetaHolder event) throws Exception {
        scrollToPosition(-1);
    }

    private static boolean isFileUploadEvent(Object event) throws Exception {
        return event instanceof ChatStateHolder;
    }

    private static ChatStateHolder asFileUploadEvent(Object event) throws Exception {
        return (ChatStateHolder) event;
    }

    private static void onUploadError(Throwable e) throws Exception {
        // ignore
    }

    private static boolean isCallStateEvent(Object event) throws Exception {
        return event instanceof ChatRoomRef;
    }

    private static ChatRoomRef asCallStateEvent(Object event) throws Exception {
        return (ChatRoomRef) event;
    }

    private static void onCallError(Throwable e) throws Exception {
        // ignore
    }

    private static void onChatError(Throwable e) throws Exception {
        // ignore
    }

    private static boolean finishOnEvent(Object event) throws Exception {
        return event instanceof ChatFlagHolder;
    }

    private static ChatFlagHolder asChatFlagEvent(Object event) throws Exception {
        return (ChatFlagHolder) event;
    }

    private static void onChannelError(Throwable e) throws Exception {
        // ignore
    }

    /**
     * Passes a FALSE emission when calls are not blocked, which leads onChatClosed to hang up and
     * finish.
     */
    private boolean isCallAllowed(Boolean state) throws Exception {
        return !state && !appConfig.isCallBlocked();
    }

    /**
     * Scrolls after 300 ms, giving the adapter time to lay out new items. A position of -1 means
     * the last item: with 12 messages it scrolls to 11.
     */
    private void scrollToPosition(int position) {
        // Cleared before the delayed run, so callers have to pass lastUnreadIndex as the argument
        // rather than read it afterwards.
        lastUnreadIndex = -1;
        final Handler handler = new Handler(getMainLooper());
        Runnable runnable = () -> {
            int target = position == -1 ? adapter.getItemCount() - 1 : position;
            layoutManager.scrollToPositionWithOffset(target, 0);
            // Each call makes its own handler, so this clears only that handler's queue.
            handler.removeCallbacksAndMessages(null);
        };
        handler.postDelayed(runnable, 300L);
    }

    /**
     * Hides or shows the input, send and attach controls, ends any call on the dashboard when the
     * chat is locked, and rebuilds the menu, which onCreateOptionsMenu hides while locked.
     */
    private void applyLockState() {
        Log.getInstance().error("ChattingActivity", "ChattingActivity -> handleChatIsLocked");
        messageInput.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        attachIcon.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        if (isLocked) {
            CallDashboardFragment fragment = getCallFragment();
            if (fragment != null) {
                fragment.hangupConferenceCall();
            }
        }
        invalidateOptionsMenu();
    }

    private void refreshAdapter() {
        List<ChatSummary> messages = adapter.items;
        scrollToFirstUnread(messages);
    }

    /**
     * The first item with muted false is treated as the first unread one: for read, read, unread
     * it highlights the third item's count and records index 2. With none unread the highlight is
     * cleared.
     */
    private void scrollToFirstUnread(List<ChatSummary> messages) {
        // Clearing autoScroll makes this a one-time jump per resume for scrollToLoaded.
        autoScroll = false;
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).muted) {
                adapter.setSelectedId(messages.get(i).count);
                lastUnreadIndex = i;
                return;
            }
        }
        lastUnreadIndex = -1;
        adapter.setSelectedId(-1);
    }

    /**
     * Shows on the call button how many loaded messages are still unread.
     */
    private void refreshCallBadge() {
        setCallBadge(countUnread());
    }

    /**
     * A count of 0 hides the badge but keeps its space; before the menu exists callBadge is null
     * and nothing happens.
     */
    private void setCallBadge(int number) {
        if (callBadge != null) {
            callBadge.setVisibility(number == 0 ? View.INVISIBLE : View.VISIBLE);
            callBadge.setText(String.valueOf(number));
        }
    }

    private int countUnread() {
        int count = 0;
        if (adapter != null) {
            for (ChatSummary chat : adapter.items) {
                if (!chat.muted) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Decides whether rows up to the last visible one hold unread messages and, if so, schedules a
     * read receipt 500 ms later, replacing any pending one. Nothing is sent while the dashboard
     * covers the list.
     */
    final void scheduleReadReceipt() {
        if (isCallFragmentShown()) {
            return;
        }
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if ((adapter == null) || (chatId == null)) {
            return;
        }
        // A position of -1 (nothing laid out) or one past the item count ends the check.
        if ((adapter.getItemCount() <= lastVisiblePosition) || (lastVisiblePosition < 0)) {
            return;
        }
        boolean updateRequired = false;
        // Walking back from the last visible row: a muted pinned row is skipped, a muted unpinned
        // row ends the search with nothing to send, and an unmuted row means a receipt is due.
        // With row 5 muted and pinned and row 4 unmuted, a receipt is scheduled for row 5.
        for (int i = lastVisiblePosition; i >= 0; i--) {
            boolean muted = adapter.getItem(i).muted;
            if ((muted) && (!adapter.getItem(i).pinned)) {
                break;
            }

            if (!muted) {
                updateRequired = true;
                break;
            }
        }

        if (updateRequired) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler
                .postDelayed(() -> markReadUpTo(lastVisiblePosition), 500L);
        }
    }

    /**
     * Marks rows 0 through position as read locally and sends the count of the row at position. If
     * the list shrank during the delay so that position is out of range, nothing is marked or
     * sent.
     */
    private void markReadUpTo(int position) {
        if (adapter.getItemCount() > position) {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (i <= position) {
                    adapter.items.get(i).muted = true;
                }
            }
            ChatManager.sendMessage(chatId, adapter.getItem(position).count);
        }
    }

    /**
     * Sends typed text as message type 0 and clears the input. Empty text is ignored; sending also
     * lifts the scroll block so the reply list follows the new message.
     */
    private void sendMessage(View v) {
        Log.getInstance().error("ChattingActivity", "ChattingActivity -> sendMessage");
        autoScrollBlocked = false;
        String input = messageInput.getText().toString();
        if (!input.isEmpty()) {
            Log.getInstance()
                .error("ChattingActivity", "ChattingActivity -> sendMessage user input = " + input);
            ChatManager.sendMessageToChat(chatId, input, 0,
                new StatusInfo(0), null, -1L);
            messageInput.setText("");
        }
    }

    /**
     * Each keystroke is reported as user interaction to the activity.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onUserInteraction();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    /**
     * Shows the disconnect dialog unless one is already up, so repeated broadcasts do not stack
     * dialogs.
     */
    private void showDisconnectDialog() {
        if (!DialogUtils.isDialogShowing(disconnectDialog)) {
            disconnectDialog = DialogUtils.showDefaultDialog(this,
                new AlertMessage(
                    getString(R.string.direct_chat_is_disconnected_dialog_title),
                    getString(R.string.direct_chat_is_disconnected_dialog_message)));
        }
    }

    /**
     * The resumed flag follows the lock: false while locked, true once unlocked.
     */
    @Override
    public final void onLockChanged(boolean locked) {
        super.onLockChanged(locked);
        UiModule.getInstance().core.resumed = !locked;
    }
}
