/*
 * Takes content shared from another app through an ACTION_SEND intent and sends it to the chat
 * held in chatId, reusing the inherited chat history screen. onResume reads the shared text or
 * stream URI and the MIME type, then requests the chat list once every permission is granted. The
 * send menu action posts plain text as a message, uploads text that is a single web URL as an HTML
 * file, or copies and size-checks a stream before uploading it. Results arrive as ChatEventBus
 * events, and each one hides the progress dialog. On success the shared data is cleared and the
 * activity finishes.
 */
package com.ui.activities.chat;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.chat.ChatManager;
import com.chat.ChatService;
import com.chat.model.StatusInfo;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatListHolder;
import com.chat.wrapper.ChatMessageListHolder;
import com.chat.wrapper.ChatStateHolder;
import com.galtavel.FileUtils;
import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reuses ChatHistoryActivity's toolbar, drawer and disposable container, and replaces its
 * subscriptions with three of its own.
 */
public class SharingActivity extends ChatHistoryActivity {

    private static final String LOG_TAG = "SharingActivity";
    private String sharedText;
    /**
     * Target chat; while it is empty, the send action skips straight to the default menu handling.
     */
    String chatId;
    private Uri sharedUri;
    private String mimeType;
    Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.direct_sharing_activity_title);
            toolbar.setNavigationIcon(null);
            // Locks the inherited drawer closed and removes the navigation icon, so no drawer
            // opens on this screen.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        ConfigRepository config = SwnDirect.getInstance().sessionManager;
        // Check whether the user is logged in
        if (config.getUsername().isEmpty()) {
            Toast.makeText(this, "You are not Logged in", Toast.LENGTH_LONG).show();
            finish();
            // finish alone does not end onCreate, so the return skips the sharing check for a user
            // who is not logged in.
            return;
        }

        // Check whether sharing is enabled
        if (!config.isEventStream()) {
            Toast.makeText(this, "Sharing is disabled", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onResume() {
        // Set before super.onResume, so it is already false while the parent resumes.
        canCreateChats = false;

        super.onResume();

        Intent intent = getIntent();

        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a type is accepted. The finish in the other branch does not
        // return, so the permission check below still runs.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            mimeType = type;
            if (mimeType.equals("image/*")) {
                mimeType = "image/jpeg";
            }

            // For plain text, EXTRA_TEXT wins; the stream URI is used only when the text is
            // missing, and mimeType stays "text/plain" in that case.
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText == null) {
                    if (intent.hasExtra(Intent.EXTRA_STREAM) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                        sharedUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    } else {
                        Toast.makeText(this, "Can't share empty text", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } else {
                // Any other type is read as a stream URI, which may be null; the send action
                // rejects a null URI later.
                sharedUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        } else {
            Toast.makeText(this, "Unknown file type", Toast.LENGTH_LONG).show();
            finish();
        }


        // Asks for permissions when any is missing, and requests the chat list only when all of
        // them are already granted.
        String[] permissions = SwnDirect.getInstance().getRequiredPermissions();
        if (!hasAllPermissions()) {
            ActivityCompat.requestPermissions(this, permissions, 12333);

        } else {
            ChatManager.requestChatList();
        }

        onPageSelected(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any progress dialog so it is not left showing after the activity leaves the
        // foreground.
        hideProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.direct_menu_send, menu);
        optionsMenu = menu;
        return true;
    }

    /**
     * The send action has three paths: plain text goes out as a chat message, text that is exactly
     * a web URL is uploaded as an HTML file, and anything else is uploaded as a stream. With no
     * active or connecting network, an error dialog is shown instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                if (sharedText != null && !sharedText.isEmpty()) {
                    // With no target chat, the action returns before the progress dialog appears.
                    if (TextUtils.isEmpty(chatId)) {
                        return super.onOptionsItemSelected(item);
                    }
                    showProgressDialog("Uploading");

                    // Patterns.WEB_URL must match the whole text, so a URL inside a longer message
                    // is sent as a normal message.
                    if (Patterns.WEB_URL.matcher(sharedText).matches()) {
                        mimeType = "text/html";
                        String fileName = "Hyperlink";
                        try {
                            URL url = new URL(sharedText);
                            // Host h, path /p/q and query k=v give "h/p/qk=v", and removing the
                            // slashes below leaves "hpqk=v"; malformed text keeps the name
                            // "Hyperlink".
                            fileName = url.getHost() + url.getPath() + ((TextUtils.isEmpty(url.getQuery()) ? "" : url.getQuery()));
                        } catch (MalformedURLException e) {
                            // Keep the default name
                        }

                        String htmlFileName = fileName;
                        htmlFileName = htmlFileName.replace("/", "");
                        ChatService.startUploadHtmlFile(this, chatId, sharedText, htmlFileName, mimeType);
                    } else {
                        ChatManager.sendMessageToChat(chatId, sharedText, 0, new StatusInfo(0), null, -1L);
                    }

                } else {
                    if (TextUtils.isEmpty(chatId)) {
                        return super.onOptionsItemSelected(item);
                    }
                    showProgressDialog("Uploading");

                    // A null URI, or a file URI inside the app's own data directory, is rejected
                    // before anything is copied.
                    if (sharedUri == null || isPrivateFile(sharedUri)) {
                        Toast.makeText(SharingActivity.this, "Can't share this file", Toast.LENGTH_LONG).show();
                        finish();
                        return super.onOptionsItemSelected(item);
                    }

                    // Checked before the copy replaces sharedUri, because the copy is deleted
                    // after a failed size check only when the original was a content URI.
                    boolean isLocalCopy = "content".equals(sharedUri.getScheme());
                    sharedUri = FileUtils.copyContentToLocal(this, sharedUri);
                    File tempFile = new File(sharedUri.getPath());
                    // The length times 1.3 must stay under 10485760 bytes, so the largest accepted
                    // file is 8065969 bytes; a missing copy also fails.
                    boolean isAcceptedSize = tempFile.exists() && tempFile.length() * 1.3 < 1024 * 1024 * 10;

                    if (!isAcceptedSize) {
                        Toast.makeText(SharingActivity.this, getString(R.string.direct_file_is_too_large), Toast.LENGTH_LONG).show();
                        if (isLocalCopy) {
                            tempFile.delete();
                        }
                        finish();
                    } else {
                        // The copied file's last path segment becomes the uploaded name.
                        String fileName = sharedUri.getLastPathSegment();
                        ChatService.startUploadFile(SharingActivity.this, chatId, sharedUri, fileName, mimeType, false, 0L);
                    }
                }
            } else {
                showErrorDialog(getString(R.string.direct_log));
            }
        }

        // Every path ends in the default handling, so the returned value is always the
        // superclass's.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chat lists go to onHistoryReceived, upload states to onUploadResult and sent-message lists
     * to onMessageSent, each delivered on the main thread.
     */
    @Override
    protected final void subscribeEvents() {
        compositeDisposable.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) SharingActivity::isHistoryEvent)
                .map(SharingActivity::asHistoryEvent)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) SharingActivity::logHistoryError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatListHolder>) this::onHistoryReceived, (io.reactivex.functions.Consumer<Throwable>) this::logError));

        compositeDisposable.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) SharingActivity::isMessageEvent)
                .map(SharingActivity::asMessageEvent)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) SharingActivity::logMessageError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatStateHolder>) this::onUploadResult, (io.reactivex.functions.Consumer<Throwable>) this::logError));

        compositeDisposable.add(ChatEventBus.observe()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((io.reactivex.functions.Predicate<Object>) SharingActivity::finishOnEvent)
                .map(SharingActivity::dismissDialog)
                .doOnError((io.reactivex.functions.Consumer<Throwable>) SharingActivity::onChannelError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatMessageListHolder>) this::onMessageSent, (io.reactivex.functions.Consumer<Throwable>) this::logError));
    }

    private static boolean isHistoryEvent(Object event) throws Exception {
        return event instanceof ChatListHolder;
    }

    private static ChatListHolder asHistoryEvent(Object event) throws Exception {
        return (ChatListHolder) event;
    }

    private static boolean isMessageEvent(Object event) throws Exception {
        return event instanceof ChatStateHolder;
    }

    private static ChatStateHolder asMessageEvent(Object event) throws Exception {
        return (ChatStateHolder) event;
    }

    private static boolean finishOnEvent(Object event) throws Exception {
        return event instanceof ChatMessageListHolder;
    }

    private static ChatMessageListHolder dismissDialog(Object event) throws Exception {
        return (ChatMessageListHolder) event;
    }

    /**
     * These empty doOnError steps leave each error to logError in the subscriber.
     */
    private static void logMessageError(Throwable e) throws Exception {
    }

    private static void logHistoryError(Throwable e) throws Exception {
    }

    /**
     * Hides the progress dialog on any stream error, so the screen is not left behind it.
     */
    private void logError(Throwable e) {
        hideProgressDialog();
        e.getMessage();
    }

    /**
     * A null state and index -1 both show the upload error, and index 100 ends the share. Any
     * other index only hides the dialog.
     */
    private void onUploadResult(ChatStateHolder holder) {
        hideProgressDialog();
        if (holder.state == null) {
            showErrorDialog(getString(R.string.direct_error_upload));
            return;
        }
        if (holder.state.index == 100) {
            Toast.makeText(SharingActivity.this, "File sent", Toast.LENGTH_LONG).show();
            splitChats();
        } else if (holder.state.index == -1) {
            showErrorDialog(getString(R.string.direct_error_upload));
        }
    }

    /**
     * Any ChatMessageListHolder counts as success; the toast wording depends on whether text was
     * being shared.
     */
    private void onMessageSent(ChatMessageListHolder holder) {
        hideProgressDialog();
        if (sharedText != null && !sharedText.isEmpty()) {
            Toast.makeText(SharingActivity.this, "Message sent", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(SharingActivity.this, "File sent", Toast.LENGTH_LONG).show();
        }
        splitChats();
    }

    /**
     * Clears the text, type and URI that onOptionsItemSelected reads, then finishes.
     */
    private void splitChats() {
        sharedText = null;
        mimeType = null;
        sharedUri = null;
        finish();
    }

    /**
     * Only file URIs with a path are checked. Both paths are made canonical before the prefix
     * test, so ".." segments are resolved first. A path under dataDir followed by a separator is
     * private, but dataDir itself is not. A failed resolution counts as private.
     */
    private boolean isPrivateFile(Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed with back; its OK button has no listener and only closes it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle((CharSequence) null)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.direct_ok), null);

        dialog.create()
                .show();
    }

    private static void onChannelError(Throwable e) throws Exception {
    }
}
