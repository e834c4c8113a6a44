/*
 * Shows the message boards as a list and forwards user actions to MessageBoardsViewModel. The view
 * model's items replace the adapter's contents, and its alert, error and permission events are
 * shown or acted on. Contact clicks from the adapter return to the view model as call requests.
 * When a call needs permissions, the activity asks for them under request code 1. Whatever the
 * answer, it then calls retryCall, which checks the grant itself.
 */
package com.framework.ui.message_boards.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.framework.ui.OneShotData;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.framework.ui.message_boards.model.ContactItem;
import com.framework.ui.message_boards.viewmodel.MessageBoardsViewModel;
import com.obmerex.nmdirect.R;

import java.util.List;

public class MessageBoardsActivity extends MenuActivity {
    public static final String TAG = "MessageBoardsActivity";

    private MessageBoardsViewModel messageBoardsViewModel;

    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig(TAG, MenuItemType.CALL_MENU, R.layout.direct_activity_message_boards);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.direct_customer);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        MessageBoardsAdapter adapter = new MessageBoardsAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 1 is the vertical orientation, so a divider is drawn between rows.
        DividerItemDecoration divider = new DividerItemDecoration(this, 1);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.direct_shape_message_boards_divider));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // The provider keeps one view model per activity across configuration changes, so
        // observers are attached again on recreation while loading and call state persist.
        messageBoardsViewModel = ViewModelProviders.of(this).get(MessageBoardsViewModel.class);
        messageBoardsViewModel.items.observe(this, items -> submitItems(adapter, items));
        messageBoardsViewModel.alertData.observe(this, this::showAlert);
        messageBoardsViewModel.errorMessage.observe(this, this::showToastOnce);
        messageBoardsViewModel.permissionsRequest.observe(this, this::onToastRequested);
        adapter.clickEvents.observe(this, this::onActionRequested);
    }

    /**
     * Replaces the adapter's whole list and redraws every row, since no per-item change
     * information is passed along.
     */
    private static void submitItems(MessageBoardsAdapter adapter, List items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void onToastRequested(OneShotData<List<String>> data) {
        data.consumeOnce(this::requestPermissions);
    }

    private void onActionRequested(OneShotData<ContactItem> data) {
        data.consumeOnce(messageBoardsViewModel::onContactSelected);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 is the request code passed in requestPermissions below.
        if (requestCode == 1) {
            // Runs whatever the grant results are; retryCall itself checks that the permissions
            // are now held.
            messageBoardsViewModel.retryCall();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses request code 1, which onRequestPermissionsResult matches to route the answer to
     * retryCall.
     */
    private void requestPermissions(List<String> permissions) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                1);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageBoardsActivity.class);
    }
}
