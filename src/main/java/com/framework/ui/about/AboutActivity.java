/*
 * Shows the About screen inside the menu framework. The user id and version come from
 * AboutViewModel's LiveData. The send button puts a SendLogAction on the view model's event
 * stream, which the activity observes and performs once with itself as context.
 */
package com.framework.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.obmerex.nmdirect.R;

public class AboutActivity extends MenuActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * The name MenuItemAction calls.
     */
    public static Intent createIntent(Context context) {
        return newIntent(context);
    }

    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig(AboutActivity.class.getSimpleName(),
                MenuItemType.ABOUT, R.layout.direct_activity_about);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.direct_about);

        final TextView userIdView = findViewById(R.id.about_swn_direct_id_value);
        final TextView version = findViewById(R.id.about_version_value);
        final View sendLogView = findViewById(R.id.about_btn_send);

        // ViewModelProviders keeps one view model per activity across configuration changes, so
        // the observers below rebind to the same data after rotation.
        final AboutViewModel viewModel = ViewModelProviders.of(this).get(AboutViewModel.class);

        viewModel.userId.observe(this, userIdView::setText);
        viewModel.versionLabel.observe(this, version::setText);
        // Events are wrapped in OneShotData because LiveData hands its latest value to each new
        // observer; consumeOnce keeps an event that is redelivered after re-creation from running
        // twice.
        viewModel.actionEvents.observe(this, this::onActionRequested);

        sendLogView.setOnClickListener(v -> sendLog(viewModel, v));
    }

    @SuppressWarnings("ConstantConditions")
    private void applyAction(final Action action) {
        action.perform(this);
    }

    private void onActionRequested(final OneShotData<Action> requested) {
        requested.consumeOnce(this::applyAction);
    }


    /**
     * Routes the action through actionEvents instead of running it here, so the observer performs
     * it with the activity as context; setValue needs the main thread, which click callbacks run
     * on.
     */
    private static void sendLog(AboutViewModel viewModel, View view) {
        final Action action = new SendLogAction(viewModel.settings.getUsername());
        viewModel.actionEvents.setValue(OneShotData.of(action));
    }
}
