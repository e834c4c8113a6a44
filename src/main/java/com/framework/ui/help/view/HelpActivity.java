/*
 * Help screen under the menu: it fills a ViewPager with the configured help pages and performs any
 * Action a page posts. Pages come from UiModule config and PageFragmentFactory turns each into a
 * fragment. Fragments write OneShotData events into the activity-scoped HelpViewModel's
 * pageEvents; this activity observes them, unwraps each with consumeOnce and performs the action
 * with itself as the Context.
 */
package com.framework.ui.help.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.framework.core.common.functional.Optional;
import com.framework.ui.DataConsumer;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.pager.Page;
import com.framework.ui.common.pager.PagerAdapter;
import com.framework.ui.help.viewmodel.HelpViewModel;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;

public class HelpActivity extends MenuActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    /**
     * Keyed by the class's simple name with HELP as the menu item; onCreate looks up R.id.pager,
     * so this layout must provide it.
     */
    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig(getClass().getSimpleName(), MenuItemType.HELP, R.layout.direct_activity_help);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null pages list falls back to an empty one, giving an empty pager instead of a
        // failure.
        PagerAdapter<Page> adapter = new PagerAdapter<>(getSupportFragmentManager(),
        new PageFragmentFactory(), Optional.ofNullable(UiModule.getInstance().config.helpPages.pages)
                .orElse(new ArrayList<>()));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
        // Scoped to this activity, this is the same HelpViewModel instance PageFragment gets
        // through getActivity(), which is how taps inside pages reach here; observing with this
        // ties delivery to the activity lifecycle.
        ViewModelProviders.of(this).get(HelpViewModel.class).pageEvents.observe(
                this, this::onActionRequested);
    }

    private void applyAction(Action action) {
        action.perform(this);
    }

    private void onActionRequested(OneShotData<Action> oneShotData) {
        oneShotData.consumeOnce((DataConsumer<Action>) this::applyAction);
    }
}
