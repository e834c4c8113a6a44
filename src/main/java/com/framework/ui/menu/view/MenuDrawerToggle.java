/*
 * Drawer toggle for the toolbar that also emits a one-shot event with no payload each time the
 * drawer finishes opening. MenuActivity observes this event to refresh the menu.
 */
package com.framework.ui.menu.view;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

import com.framework.ui.OneShotData;
import com.obmerex.nmdirect.R;

public final class MenuDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {

    final MutableLiveData<OneShotData<Void>> drawerOpenEvent;

    public MenuDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.direct_navigation_drawer_open,
                R.string.direct_navigation_drawer_close);
        drawerOpenEvent = new MutableLiveData<>();
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // setValue must run on the main thread, which holds for drawer callbacks; the event is
        // sent before the base class handles the opening.
        drawerOpenEvent.setValue(OneShotData.of(null));
        super.onDrawerOpened(drawerView);
    }

}
